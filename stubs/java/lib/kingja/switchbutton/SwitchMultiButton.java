// Stand-in for SwitchMultiButton (lib.kingja.switchbutton): a row of tabs, one selected at a time.
package lib.kingja.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One TextView per tab; the selected tab is filled with selectedColor, the others show it as text. */
public class SwitchMultiButton extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFFEB7B00;
    private String[] tabTexts = new String[0];
    private int selectedTab;
    private OnSwitchListener onSwitchListener;

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    /**
     * Ignores attrs, so colors and tab texts come only from code. The library reads them from XML
     * attributes such as selectedColor.
     */
    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setStroke(Math.max(1, (int) density), SELECTED_COLOR);
        border.setCornerRadius(3 * density);
        setBackground(border);
    }

    public SwitchMultiButton setText(String... tabTexts) {
        this.tabTexts = tabTexts == null ? new String[0] : tabTexts.clone();
        removeAllViews();
        for (int i = 0; i < this.tabTexts.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(this.tabTexts[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectedTab = 0;
        refresh();
        return this;
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
        return this;
    }

    private void selectTab(int position) {
        selectedTab = position;
        refresh();
        if (onSwitchListener != null) onSwitchListener.onSwitch(position, tabTexts[position]);
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == selectedTab;
            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
            tab.setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
        }
    }
}
