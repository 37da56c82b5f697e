// Stand-in for RadioLayoutGroup (com.jaouan.compoundlayout): its direct children act as radio choices.
package com.jaouan.compoundlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A click on a child checks it; the checked child is selected and activated so drawables show it. */
public class RadioLayoutGroup extends LinearLayout {
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioLayoutGroup group, int checkedId);
    }

    public RadioLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.checkedButton});
        checkedId = a.getResourceId(0, View.NO_ID);
        a.recycle();
    }

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        if (child.getId() == View.NO_ID) child.setId(View.generateViewId());
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                check(v.getId());
            }
        });
        markChecked(child, child.getId() == checkedId);
        super.addView(child, index, params);
    }

    public int getCheckedRadioLayoutId() { return checkedId; }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    private void check(int id) {
        if (id == checkedId) return;
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++) markChecked(getChildAt(i), getChildAt(i).getId() == id);
        if (onCheckedChangeListener != null) onCheckedChangeListener.onCheckedChanged(this, id);
    }

    private static void markChecked(View child, boolean checked) {
        child.setSelected(checked);
        child.setActivated(checked);
    }
}
