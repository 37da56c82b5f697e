// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the indicator of CommonNavigator; must be an android.view.View.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;
import java.util.List;

/**
 * The library passes PositionData, not Rect, to onPositionDataProvide.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    void onPageSelected(int position);
    void onPageScrollStateChanged(int state);

    /** Bounds of each title, in the coordinates of the indicator view. */
    void onPositionDataProvide(List<Rect> titleBounds);
}
