// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): a row of adapter titles with the adapter's indicator drawn under them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.List;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** In adjust mode the titles share the width equally; otherwise they wrap their text and scroll. */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean attached;
    private float scrollPivotX = 0.5f;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private final List<Rect> titleBounds = new ArrayList<>();
    private int currentIndex;
    private float lastScroll;

    public CommonNavigator(Context context) { super(context); }

    public void setScrollPivotX(float scrollPivotX) { this.scrollPivotX = scrollPivotX; }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        if (attached) init();
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        if (attached) init();
    }

    private void init() {
        removeAllViews();
        titles.clear();
        titleBounds.clear();
        scrollView = null;
        FrameLayout content = new FrameLayout(getContext());
        if (adjustMode) {
            addView(content, new LayoutParams(MATCH, MATCH));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            addView(scrollView, new LayoutParams(MATCH, MATCH));
            scrollView.addView(content, new LayoutParams(WRAP, MATCH));
        }
        indicator = adapter == null ? null : adapter.getIndicator(getContext());
        if (indicator instanceof View) content.addView((View) indicator, new LayoutParams(MATCH, MATCH));
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(adjustMode ? MATCH : WRAP, MATCH));
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            // Every title gets weight 1 here; the library takes each title's weight from the
            // adapter's getTitleWeight.
            LinearLayout.LayoutParams lp = adjustMode ? new LinearLayout.LayoutParams(0, MATCH, 1f) : new LinearLayout.LayoutParams(WRAP, MATCH);
            titleContainer.addView((View) title, lp);
        }
        currentIndex = Math.max(0, Math.min(currentIndex, count - 1));
        lastScroll = currentIndex;
        dispatchSelection(currentIndex);
        if (indicator != null) indicator.onPageSelected(currentIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) return;
        List<Rect> bounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            Rect r = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            r.offset(titleContainer.getLeft(), titleContainer.getTop());
            bounds.add(r);
        }
        if (bounds.equals(titleBounds)) return;
        titleBounds.clear();
        titleBounds.addAll(bounds);
        if (indicator != null) indicator.onPositionDataProvide(new ArrayList<>(bounds));
        scrollTitles(currentIndex, 0f);
    }

    private void dispatchSelection(int selected) {
        int n = titles.size();
        for (int i = 0; i < n; i++) {
            if (i == selected) {
                titles.get(i).onSelected(i, n);
                titles.get(i).onEnter(i, n, 1f, false);
            } else {
                titles.get(i).onDeselected(i, n);
                titles.get(i).onLeave(i, n, 1f, false);
            }
        }
    }

    /** In scroll mode, keeps the point between titles at scrollPivotX of the visible width. */
    private void scrollTitles(int position, float offset) {
        if (scrollView == null || titleBounds.isEmpty()) return;
        int last = titleBounds.size() - 1;
        float from = titleBounds.get(Math.min(position, last)).exactCenterX();
        float to = titleBounds.get(Math.min(position + 1, last)).exactCenterX();
        scrollView.scrollTo((int) (from + (to - from) * offset - getWidth() * scrollPivotX), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        int n = titles.size();
        if (n == 0) return;
        scrollTitles(position, positionOffset);
        float scroll = position + positionOffset;
        boolean leftToRight = scroll >= lastScroll;
        lastScroll = scroll;
        if (positionOffset == 0f || position + 1 >= n) {
            for (int i = 0; i < n; i++) {
                if (i == position) titles.get(i).onEnter(i, n, 1f, leftToRight);
                else titles.get(i).onLeave(i, n, 1f, leftToRight);
            }
            return;
        }
        int enter = leftToRight ? position + 1 : position;
        int leave = leftToRight ? position : position + 1;
        float percent = leftToRight ? positionOffset : 1f - positionOffset;
        for (int i = 0; i < n; i++) {
            if (i == enter) titles.get(i).onEnter(i, n, percent, leftToRight);
            else titles.get(i).onLeave(i, n, i == leave ? percent : 1f, leftToRight);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        if (indicator != null) indicator.onPageSelected(position);
        dispatchSelection(position);
        scrollTitles(position, 0f);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() { attached = false; }
}
