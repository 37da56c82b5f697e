/*
 * Paragraph span that indents the first lines of the text it covers by a fixed pixel amount,
 * leaving later lines flush. As a LeadingMarginSpan2, it applies the first-line margin to as many
 * lines as getLeadingMarginLineCount reports.
 */
package me.common.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

// 此方法不能实现 TextView 缩进
// 只能在TextView中的单独段落缩进，不可使 TextView 整体缩进

public class IndentSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

    private int indent;
    private int lineCount;

    public IndentSpan(int indent, int lineCount) {
        this.indent = indent;
        this.lineCount = lineCount;
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // For example, indent 40 with lineCount 2 shifts the first two lines of the paragraph
        // right by 40 pixels and leaves the rest at 0.
        return first ? indent : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // do nothing
    }
}
