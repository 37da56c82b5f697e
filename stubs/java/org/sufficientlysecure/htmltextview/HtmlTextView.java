// Stand-in for HtmlTextView (org.sufficientlysecure.htmltextview): a TextView showing HTML.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Shows the HTML through Html.fromHtml (legacy mode); links become clickable. */
    public void setHtml(String html) {
        // The library adds its own tag handler for lists, tables and code.
        setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
