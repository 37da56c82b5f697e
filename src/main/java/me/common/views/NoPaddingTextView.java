/*
 * AppCompatTextView subclass that adds no behaviour of its own; its three constructors pass
 * straight through, so it renders as the parent text view does.
 */
package me.common.views;

import android.content.Context;
import android.util.AttributeSet;

public class NoPaddingTextView extends android.support.v7.widget.AppCompatTextView {

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
