/*
 * Checkbox that draws its compound drawables at one fixed size rather than their intrinsic size.
 * The constructor reads a width, a height and up to four drawables from the ResizableRadioButton
 * styleable attributes. It then routes the drawables through the overridden
 * setCompoundDrawablesWithIntrinsicBounds, which gives every non-null drawable the same bounds
 * before installing them. The resource-id setters use the framework overload, which loads the
 * drawables and calls back into that override.
 */
package me.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import me.common.R;

/**
 * Class which can be used to set custom size of left/right/top/bottom drawables of a button/radio button using xml
 * Also size of all drawables can be changed programmatically by calling setDrawableLeft(id)
 */

public class ResizableImageWithText extends AppCompatCheckBox {

    /**
     * The pixel size given to every compound drawable stays 50 unless the xml sets the matching
     * attribute.
     */
    private int drawableHeight = 50;
    private int drawableWidth = 50;

    public ResizableImageWithText(Context context) {
        this(context, null);
    }

    public ResizableImageWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResizableImageWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.ResizableRadioButton);

        setClickable(true);

        int indexCount = ar.getIndexCount();
        Drawable left = null, top = null, right = null, bottom = null;
        // getIndex visits only attributes actually set in the xml, so a missing width or height
        // keeps the field default.
        for (int i = 0; i < indexCount; i++) {
            int attr = ar.getIndex(i);
            if (attr == R.styleable.ResizableRadioButton_drawableHeight) {
                drawableHeight = ar.getDimensionPixelSize(R.styleable.ResizableRadioButton_drawableHeight, 50);
            } else if (attr == R.styleable.ResizableRadioButton_drawableWidth) {
                drawableWidth = ar.getDimensionPixelSize(R.styleable.ResizableRadioButton_drawableWidth, 50);
            } else if (attr == R.styleable.ResizableRadioButton_drawableTop) {
                top = ar.getDrawable(attr);
            } else if (attr == R.styleable.ResizableRadioButton_drawableBottom) {
                bottom = ar.getDrawable(attr);
            } else if (attr == R.styleable.ResizableRadioButton_drawableRight) {
                right = ar.getDrawable(attr);
            } else if (attr == R.styleable.ResizableRadioButton_drawableLeft) {
                left = ar.getDrawable(attr);
            }
        }
        // The typed array must be recycled after its last read and not touched afterwards.
        ar.recycle();
        // Drawables are applied only after the loop, so the final width and height are used
        // whatever order the attributes appear in.
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left != null) {
            // Every side gets the same box; for example, width 80 and height 40 make both a left
            // and a top icon 80 by 40 pixels, whatever the image size.
            left.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        if (right != null) {
            right.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        if (top != null) {
            top.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        // setCompoundDrawables keeps the bounds set above instead of resetting them to intrinsic
        // size.
        setCompoundDrawables(left, top, right, bottom);
    }

    public void setDrawableLeft(int id) {
        // An id of 0 means no drawable for that side, so this also clears the top, right and
        // bottom drawables.
        this.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    /**
     * Likewise, this clears the left, right and bottom drawables while setting the top one.
     */
    public void setDrawableTop(int id) {
        this.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
    }

}
