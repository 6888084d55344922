/*
 * Keeps one pending piece with its pending styles. flush moves the piece into the builder with its
 * spans and clears the styles; it runs on each append and on create, so styles set between two
 * appends land on the earlier piece.
 */
package cn.fenletro.hrbp.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * Builds styled text for a TextView piece by piece:
 * {@code SpanUtils.with(tv).append("a").append("b").setProportion(1.2f).create()}. Each setter
 * styles the piece appended last; create() puts the text into the TextView (making its links
 * clickable) and returns it.
 */
public class SpanUtils {

    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * The piece appended last and its styles, added to the builder by the next append or create.
     */
    private CharSequence piece;
    /**
     * -1 means no size span, so setProportion(-1) adds none.
     */
    private float proportion = -1;
    private ClickableSpan clickSpan;
    /**
     * Set once any piece gets a ClickableSpan and never cleared, so create turns on link movement.
     */
    private boolean hasClickSpan;

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        flush();
        piece = text;
        return this;
    }

    /**
     * Appends text followed by a line break.
     */
    public SpanUtils appendLine(CharSequence text) {
        // The line break belongs to the same piece, so the styles set next cover it too.
        return append(text + "\n");
    }

    /**
     * Text size of the last piece relative to the TextView's (1.1f is 10% larger).
     */
    public SpanUtils setProportion(float proportion) {
        // A style set before the first append survives that append's empty flush and applies to
        // the first piece.
        this.proportion = proportion;
        return this;
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        this.clickSpan = clickSpan;
        return this;
    }

    public SpannableStringBuilder create() {
        flush();
        if (textView != null) {
            if (hasClickSpan) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            textView.setText(builder);
        }
        return builder;
    }

    private void flush() {
        if (piece == null) {
            return;
        }
        // Span bounds are the piece's range in the builder: after "ab", appending "cd" styles the
        // range 2 to 4.
        int start = builder.length();
        builder.append(piece);
        int end = builder.length();
        if (proportion != -1) {
            builder.setSpan(new RelativeSizeSpan(proportion), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (clickSpan != null) {
            builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hasClickSpan = true;
        }
        piece = null;
        proportion = -1;
        clickSpan = null;
    }
}
