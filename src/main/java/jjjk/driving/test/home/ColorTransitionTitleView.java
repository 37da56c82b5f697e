/*
 * A pager tab title that switches its text between normalColor and selectedColor in one step once
 * a swipe passes a threshold, rather than blending the two colors. onEnter and onLeave compare the
 * swipe fraction with changePercent, and onSelected and onDeselected are empty overrides, so the
 * color is set only during swipes.
 */
package jjjk.driving.test.home;

import android.content.Context;

/**
 * 自定义TitleView, 滑动进度超过阈值时切换颜色
 */
public class ColorTransitionTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView {

    /**
     * The swipe fraction at which the colors swap. With the default of 0.5, the swap happens
     * halfway through the swipe.
     */
    private float changePercent = 0.5f;

    public ColorTransitionTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // The entering tab turns selectedColor at the threshold and the leaving tab turns back to
        // normalColor, so both flip at the same point.
        if (enterPercent >= changePercent) {
            setTextColor(selectedColor);
        } else {
            setTextColor(normalColor);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // This mirrors onEnter. With 0.5, a leavePercent of 0.6 gives normalColor, and 0.4 keeps
        // selectedColor.
        if (leavePercent >= changePercent) {
            setTextColor(normalColor);
        } else {
            setTextColor(selectedColor);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }

    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
