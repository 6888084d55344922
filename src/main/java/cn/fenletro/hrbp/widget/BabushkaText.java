/*
 * Builds a multicoloured TextView text from Piece objects. Each Piece is made with its Builder,
 * optionally given a colour, and appended with addPiece. display() then rebuilds the whole text
 * from every stored piece and wraps each coloured one in its own span. Pieces stay stored after
 * display, so adding more and calling display again shows old and new pieces together until reset.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView whose text is made of pieces, each in its own colour. Pieces are collected with
 * addPiece and shown together by display(); reset() clears them and the text. A piece without a
 * colour keeps the view's own text colour, and every piece keeps the view's text size.
 */
public class BabushkaText extends AppCompatTextView {

    private final List<Piece> pieces = new ArrayList<>();

    public BabushkaText(Context context) {
        super(context);
    }

    public BabushkaText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabushkaText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends a piece; it shows after the next display().
     */
    public void addPiece(Piece piece) {
        pieces.add(piece);
    }

    /**
     * Joins the pieces in the order they were added and shows them.
     */
    public void display() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Piece piece : pieces) {
            // start is the offset before this piece is appended, so the span covers exactly this
            // piece's text.
            int start = builder.length();
            builder.append(piece.text);
            if (piece.hasColor) {
                // Exclusive bounds keep pieces appended later out of this piece's colour.
                builder.setSpan(new ForegroundColorSpan(piece.textColor), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
    }

    /**
     * Drops all pieces and clears the text.
     */
    public void reset() {
        pieces.clear();
        setText("");
    }

    public static class Piece {
        private final String text;
        private final int textColor;
        /**
         * hasColor is needed because every int is a valid colour, so no textColor value can mean
         * "none".
         */
        private final boolean hasColor;

        private Piece(Builder builder) {
            this.text = builder.text;
            this.textColor = builder.textColor;
            this.hasColor = builder.hasColor;
        }

        public static class Builder {
            private final String text;
            private int textColor;
            private boolean hasColor;

            public Builder(String text) {
                this.text = text;
            }

            /**
             * Takes a colour value, as ForegroundColorSpan uses it, not a colour resource id.
             */
            public Builder textColor(int textColor) {
                this.textColor = textColor;
                this.hasColor = true;
                return this;
            }

            public Piece build() {
                return new Piece(this);
            }
        }
    }
}
