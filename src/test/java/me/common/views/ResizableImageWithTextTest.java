/*
 * Builds ResizableImageWithText with no attributes and checks that the left icon's bounds fall
 * back to the default 50 by 50 pixels.
 */
package me.common.views;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.common.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResizableImageWithTextTest {

    @Test
    public void withoutSizeAttributesTheIconIsDrawnAtTheDefaultSize() {
        ResizableImageWithText option = new ResizableImageWithText(RuntimeEnvironment.getApplication());
        option.setDrawableLeft(R.mipmap.a);
        assertEquals(new Rect(0, 0, 50, 50), option.getCompoundDrawables()[0].getBounds());
    }
}
