/**
 * Stand-in for SimplifySpan's other.OnClickableSpanListener: told when a clickable span is tapped,
 * with the TextView and the span's text (the app implements the minified name a).
 */
package cn.iwgang.simplifyspan.other;

import android.widget.TextView;

public interface OnClickableSpanListener {
    void a(TextView tv, String clickText);
}
