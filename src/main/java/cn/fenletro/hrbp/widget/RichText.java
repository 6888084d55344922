/*
 * Displays text built from an ordered list of styled pieces, where each piece carries its own
 * size, color, style and decorations. Callers create each Piece through its Builder and then add,
 * insert, replace or remove pieces by index. After that they must call rebuildText, which joins
 * the piece texts and puts each piece's spans over its own character range; list edits and
 * per-piece changes do not show until then. Besides rebuildText, only setAllColors and clearPieces
 * update the display themselves. The Builder's default size comes from a static field that each
 * RichText constructor overwrites.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class RichText extends AppCompatTextView {
	/**
	 * Pieces in text order; the list index is the position used by insertPiece, replacePiece,
	 * removePiece and getPiece.
	 */
	private List<Piece> pieces;
	private static float defaultRelativeSize = 1;
	/**
	 * Static, so it holds the text size in pixels, cut to an int, of the most recently initialized
	 * RichText, and every Builder created after that takes it as its default size.
	 */
	private static int defaultTextSize;

	public RichText(Context context) {
		super(context);
		init();
	}

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RichText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		pieces = new ArrayList<Piece>();
		defaultTextSize = (int) getTextSize();
	}

	/**
	 * 往字符串后面追加字符串（每个字可以有不同的样式）
	 *
	 * @param piece
	 */
	public void addPiece(Piece piece) {
		pieces.add(piece);
	}

	/**
	 * 指定位置插入字符串（每个字的样式可以不同）
	 *
	 * @param piece
	 * @param where
	 */
	public void insertPiece(Piece piece, int where) {
		// Accepts where from 0 to size inclusive; any other value makes ArrayList throw
		// IndexOutOfBoundsException, unlike getPiece.
		pieces.add(where, piece);
	}

	public void replacePiece(int where, Piece piece) {
		pieces.set(where, piece);
	}


	/**
	 * 删除某个位置的字串
	 *
	 * @param where
	 */
	public void removePiece(int where) {
		pieces.remove(where);
	}

	/**
	 * 获取指定位置的文本
	 *
	 * @param where
	 * @return
	 */
	public Piece getPiece(int where) {
		// An out-of-range index returns null instead of throwing, so callers must check the result
		// for null.
		if (where >= 0 && where < pieces.size()) {
			return pieces.get(where);
		}

		return null;
	}

	/**
	 * 根据新增加的文字重建文本（必须调用）
	 */
	public void rebuildText() {
		// step1: 组装好字符串
		StringBuilder builder = new StringBuilder();
		for (Piece piece : pieces) {
			builder.append(piece.text);
		}

		// step2: 给每部分字符串加上样式
		int start = 0;
		// start tracks the running offset, so each piece covers [start, start + length); for
		// pieces "ab" and "cde" the text is "abcde" and the ranges are [0,2) and [2,5).
		SpannableString spannableString = new SpannableString(builder.toString());
		for (Piece piece : pieces) {
			applySpans(piece, spannableString, start, start + piece.text.length());
			start += piece.text.length();
		}

		// step3: 显示在文本框上
		setText(spannableString);
	}

	private void applySpans(Piece piece, SpannableString spannableString, int start, int end) {
		if (piece.subscript) {
			spannableString.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (piece.superscript) {
			spannableString.setSpan(new SuperscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (piece.strikethrough) {
			spannableString.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (piece.underline) {
			spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Style, absolute size, relative size and text color are set on every piece, even when
		// they hold the Builder defaults of NORMAL style, relative size 1 and black.
		spannableString.setSpan(new StyleSpan(piece.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new AbsoluteSizeSpan(piece.size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(piece.relativeSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(piece.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (piece.backgroundColor != -1) {
			spannableString.setSpan(new BackgroundColorSpan(piece.backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 清空所有文本
	 */
	public void clearPieces() {
		// A new list replaces the old one and the text is cleared directly, so no rebuildText call
		// is needed afterwards.
		pieces = new ArrayList<Piece>();
		setText("");
	}

	/**
	 * 设置所有文字颜色
	 *
	 * @param color
	 */
	public void setAllColors(int color) {
		// Changes the stored color of each piece, so later rebuilds keep the new color; the
		// rebuildText call below shows it at once.
		for (Piece piece : pieces) {
			piece.setColor(color);
		}

		rebuildText();
	}

	public static class Piece {
		private final int size;
		private final float relativeSize;
		private final int style;
		private final boolean underline;
		private final boolean strikethrough;
		private final boolean superscript;
		private final boolean subscript;
		private final int backgroundColor;
		/**
		 * color and text are the only mutable fields, changed through setColor and setText2;
		 * changes to them appear only at the next rebuildText.
		 */
		private int color;
		private String text;

		public Piece(Builder builder) {
			this.text = builder.text;
			this.size = builder.size;
			this.color = builder.color;
			this.backgroundColor = builder.backgroundColor;
			this.relativeSize = builder.relativeSize;
			this.style = builder.style;
			this.underline = builder.underline;
			this.superscript = builder.superscript;
			this.subscript = builder.subscript;
			this.strikethrough = builder.strikethrough;
		}

		public void setText2(String text) {
			this.text = text;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public static class Builder {
			private final String text;
			/**
			 * Field initializers run when the Builder is created, so size captures defaultTextSize
			 * at that moment, in pixels, which is how AbsoluteSizeSpan reads an int size.
			 */
			private int size = defaultTextSize;
			private int color = Color.BLACK;
			// -1 (white) means no background span is applied
			private int backgroundColor = Color.WHITE;
			private float relativeSize = defaultRelativeSize;
			private int style = Typeface.NORMAL;
			private boolean underline = false;
			private boolean strikethrough = false;
			private boolean superscript = false;
			private boolean subscript = false;

			public Builder(String text) {
				this.text = text;
			}

			public Builder withSize(int size) {
				this.size = size;
				return this;
			}

			public Builder withColor(int color) {
				this.color = color;
				return this;
			}

			public Builder withBackgroundColor(int backgroundColor) {
				this.backgroundColor = backgroundColor;
				return this;
			}

			public Builder withRelativeSize(float relativeSize) {
				this.relativeSize = relativeSize;
				return this;
			}

			public Builder withStyle(int style) {
				this.style = style;
				return this;
			}

			public Builder underline() {
				this.underline = true;
				return this;
			}

			public Builder strikethrough() {
				this.strikethrough = true;
				return this;
			}

			public Builder superscript() {
				this.superscript = true;
				return this;
			}

			public Builder subscript() {
				this.subscript = true;
				return this;
			}

			/**
			 * Each call returns a new Piece that copies the current Builder values, so one Builder
			 * can produce several pieces.
			 */
			public Piece build() {
				return new Piece(this);
			}
		}
	}
}
