/**
 * Stand-in for SimplifySpan's SimplifySpanBuild: builds a SpannableStringBuilder from plain text
 * and special units (coloured/sized/clickable text, inline images). append and its minified name
 * a add to the end; build and its minified name a() return the result.
 */
package cn.iwgang.simplifyspan;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.unit.BaseSpecialUnit;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialImageUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

public class SimplifySpanBuild {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimplifySpanBuild() {
    }

    public SimplifySpanBuild(String text) {
        if (text != null) {
            builder.append(text);
        }
    }

    public SimplifySpanBuild append(String text) {
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild append(BaseSpecialUnit unit) {
        if (unit == null) {
            return this;
        }
        int start = builder.length();
        builder.append(unit.getText());
        int end = builder.length();
        if (unit instanceof SpecialTextUnit) {
            applyTextUnit((SpecialTextUnit) unit, start, end);
        } else if (unit instanceof SpecialImageUnit) {
            SpecialImageUnit image = (SpecialImageUnit) unit;
            builder.setSpan(new ImageUnitSpan(image.getBitmap(), image.getWidth(), image.getHeight(), image.getGravity()),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /** Minified name of append(BaseSpecialUnit). */
    public SimplifySpanBuild a(BaseSpecialUnit unit) {
        return append(unit);
    }

    public SpannableStringBuilder build() {
        return builder;
    }

    /** Minified name of build(). */
    public SpannableStringBuilder a() {
        return build();
    }

    private void applyTextUnit(SpecialTextUnit unit, int start, int end) {
        if (unit.hasTextColor()) {
            builder.setSpan(new ForegroundColorSpan(unit.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (unit.getTextSize() > 0) {
            float scaled = Resources.getSystem().getDisplayMetrics().scaledDensity;
            builder.setSpan(new AbsoluteSizeSpan((int) (unit.getTextSize() * scaled + 0.5f)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpecialClickableUnit clickable = unit.getClickableUnit();
        if (clickable != null) {
            builder.setSpan(new PressableClickSpan(clickable, unit.getText(), unit.hasTextColor(), unit.getTextColor()),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tv = clickable.getTextView();
            if (tv != null) {
                MovementMethod method = tv.getMovementMethod();
                if (!(method instanceof PressMovementMethod)) {
                    tv.setMovementMethod(PressMovementMethod.INSTANCE);
                }
                tv.setHighlightColor(Color.TRANSPARENT);
            }
        }
    }

    /** The clickable part: calls the unit's listener, and shows its press colour while pressed. */
    static class PressableClickSpan extends ClickableSpan {
        private final SpecialClickableUnit unit;
        private final String text;
        private final boolean hasColor;
        private final int color;
        boolean pressed;

        PressableClickSpan(SpecialClickableUnit unit, String text, boolean hasColor, int color) {
            this.unit = unit;
            this.text = text;
            this.hasColor = hasColor;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            if (unit.getListener() != null) {
                TextView tv = widget instanceof TextView ? (TextView) widget : unit.getTextView();
                unit.getListener().a(tv, text);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (hasColor) {
                ds.setColor(color);
            }
            ds.setUnderlineText(false);
            ds.bgColor = pressed ? unit.getPressBgColor() : Color.TRANSPARENT;
        }
    }

    /** LinkMovementMethod that also marks the touched span as pressed. */
    static class PressMovementMethod extends LinkMovementMethod {
        static final PressMovementMethod INSTANCE = new PressMovementMethod();
        private PressableClickSpan pressedSpan;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                pressedSpan = findSpan(widget, buffer, event);
                if (pressedSpan != null) {
                    pressedSpan.pressed = true;
                    widget.invalidate();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (pressedSpan != null) {
                    pressedSpan.pressed = false;
                    pressedSpan = null;
                    widget.invalidate();
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        private PressableClickSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
            Layout layout = widget.getLayout();
            if (layout == null) {
                return null;
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            PressableClickSpan[] spans = buffer.getSpans(offset, offset, PressableClickSpan.class);
            return spans.length > 0 ? spans[0] : null;
        }
    }

    /** Draws a bitmap at a fixed size in the line, aligned by SpecialImageUnit's gravity. */
    static class ImageUnitSpan extends ReplacementSpan {
        private final Bitmap bitmap;
        private final int width;
        private final int height;
        private final int gravity;

        ImageUnitSpan(Bitmap bitmap, int width, int height, int gravity) {
            this.bitmap = bitmap;
            this.width = width;
            this.height = height;
            this.gravity = gravity;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                int lineHeight = pfm.descent - pfm.ascent;
                fm.ascent = pfm.ascent;
                fm.descent = pfm.descent;
                fm.top = pfm.top;
                fm.bottom = pfm.bottom;
                if (height > lineHeight) {
                    int extra = height - lineHeight;
                    fm.ascent -= extra / 2;
                    fm.top = fm.ascent;
                    fm.descent += extra - extra / 2;
                    fm.bottom = fm.descent;
                }
            }
            return width;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            if (bitmap == null) {
                return;
            }
            int drawTop;
            switch (gravity) {
                case SpecialImageUnit.GRAVITY_BOTTOM:
                    drawTop = bottom - height;
                    break;
                case SpecialImageUnit.GRAVITY_CENTER:
                    drawTop = top + (bottom - top - height) / 2;
                    break;
                case SpecialImageUnit.GRAVITY_TOP:
                    drawTop = top;
                    break;
                default:
                    drawTop = y - height;
                    break;
            }
            Rect dst = new Rect((int) x, drawTop, (int) x + width, drawTop + height);
            canvas.drawBitmap(bitmap, null, dst, paint);
        }
    }
}
