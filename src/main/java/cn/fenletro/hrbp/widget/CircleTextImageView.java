/*
 * Draws everything itself in onDraw. With a drawable, it renders the drawable centre-cropped into
 * a square bitmap, cached in imageBitmap, and paints a circle with that bitmap as a shader.
 * Without one, it fills the circle with the id colour or fillColor and centres the text on it. An
 * optional border ring is stroked over either. Replacing the drawable or changing the size drops
 * the bitmap cache. The many avatar methods all end in showAvatar, which sets the short name,
 * clears the old image and starts the Glide load.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.fenletro.hrbp.R;

import com.bumptech.glide.Glide;

/**
 * Round avatar. With an image it shows the image cropped to a circle; without one it shows a
 * filled circle with a short text on it, normally the last two characters of the person's name.
 * <p>
 * setAvatar(url, name) shows the name text at once and loads the image from url with Glide over
 * it; an empty url, or a load that fails, leaves the name showing. The three-argument form also
 * takes the person's id, which picks the circle's colour, so each person keeps one colour across
 * lists. Without an id the fill colour set by setFillColor (or in XML) is used.
 */
public class CircleTextImageView extends AppCompatImageView {

    /**
     * Fill colours for people, chosen by id.
     */
    private static final int[] ID_COLORS = {
            Color.parseColor("#3FB9F1"), Color.parseColor("#F6A623"), Color.parseColor("#7ED321"),
            Color.parseColor("#9B7CF6"), Color.parseColor("#F3712B"), Color.parseColor("#50C4B3"),
    };
    /**
     * Equal to the first id colour.
     */
    private static final int DEFAULT_FILL_COLOR = Color.parseColor("#3FB9F1");

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text;
    private int fillColor = DEFAULT_FILL_COLOR;
    /**
     * The colour picked from an id; 0 when the last avatar had no id, so fillColor applies.
     */
    private int idColor;
    /**
     * A transparent border is never drawn, even when it has a width.
     */
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;

    /**
     * The drawable rendered into a square bitmap of the view's size, cached until either changes.
     */
    private Bitmap imageBitmap;
    /**
     * The drawable that imageBitmap was rendered from, compared by identity to decide whether the
     * cache still fits.
     */
    private Drawable renderedDrawable;

    public CircleTextImageView(Context context) {
        this(context, null);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 14sp in pixels, used when XML gives no size.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        int textColor = Color.WHITE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextImageView,
                    defStyleAttr, 0);
            text = a.getString(R.styleable.CircleTextImageView_citv_text);
            textColor = a.getColor(R.styleable.CircleTextImageView_citv_text_color, textColor);
            textSize = a.getDimension(R.styleable.CircleTextImageView_citv_text_size, textSize);
            fillColor = a.getColor(R.styleable.CircleTextImageView_citv_fill_color, fillColor);
            borderColor = a.getColor(R.styleable.CircleTextImageView_citv_border_color, borderColor);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleTextImageView_citv_border_width,
                    borderWidth);
            a.recycle();
        }
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ------------------------------------------------------------------ avatar

    /**
     * Shows the name's text, then loads the image from url (if any) over it.
     */
    public void setAvatar(String url, String name) {
        // Zero switches the fill back to fillColor.
        idColor = 0;
        showAvatar(url, name);
    }

    /**
     * Like setAvatar(url, name), with the circle's colour chosen by the person's id.
     */
    public void setAvatar(int id, String url, String name) {
        // The remainder lies between -5 and 5, so abs gives an index from 0 to 5 with no overflow.
        // For example, id -7 gives remainder -1, which picks the second colour.
        idColor = ID_COLORS[Math.abs(id % ID_COLORS.length)];
        showAvatar(url, name);
    }

    /**
     * This method and the wrappers below only forward to one of the two setAvatar forms.
     */
    public void setIconUrl(String url, String name) {
        setAvatar(url, name);
    }

    public void setAvatarAndName(String url, String name) {
        setAvatar(url, name);
    }

    /**
     * Unlike setAvatar, this leaves idColor as it is, so a direct call keeps the colour of the
     * previous id.
     */
    public void showAvatar(String url, String name) {
        this.text = shortName(name);
        // Clears the previous person's image at once: rows are reused, and a load may not finish.
        Glide.clear(this);
        // This also drops the cached bitmap, so the text shows until the new image arrives.
        setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            // dontAnimate sets the loaded bitmap directly, without a fade animation.
            Glide.with(getContext()).load(url).asBitmap().dontAnimate().into(this);
        }
        invalidate();
    }

    public void showAvatar(int id, String url, String name) {
        setAvatar(id, url, name);
    }

    public void setUserAvatar(int id, String url, String name) {
        setAvatar(id, url, name);
    }

    public void showContactAvatar(int id, String url, String name) {
        setAvatar(id, url, name);
    }

    public void setData(String url, String name) {
        setAvatar(url, name);
    }

    public void setData(int id, String url, String name) {
        setAvatar(id, url, name);
    }

    public void loadImage(String url, String name) {
        setAvatar(url, name);
    }

    public void setImageAndText(String url, String name) {
        setAvatar(url, name);
    }

    /**
     * The last two characters of a name (a Chinese given name), or the whole name if shorter.
     */
    private static String shortName(String name) {
        if (name == null) {
            return "";
        }
        name = name.trim();
        // Trims, then keeps the last two characters: "abcde" gives "de", and "ab" stays "ab".
        return name.length() > 2 ? name.substring(name.length() - 2) : name;
    }

    // ------------------------------------------------------------------ text and colours

    /**
     * Text shown on the circle when there is no image, as given.
     */
    public void setText(String text) {
        // The text is not shortened like a name, and the next showAvatar replaces it.
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Size in pixels.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        // Clearing idColor lets this colour win over an id colour.
        this.idColor = 0;
        invalidate();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        // A border needs a width. With none set, 1dp is used, at least 1 pixel; density 3 gives 3
        // pixels.
        if (borderWidth == 0) {
            borderWidth = Math.max(1, (int) getResources().getDisplayMetrics().density);
        }
        invalidate();
    }

    // ------------------------------------------------------------------ image

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The cache belongs to the old drawable, so it is dropped with it.
        renderedDrawable = null;
        imageBitmap = null;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        renderedDrawable = null;
        imageBitmap = null;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        renderedDrawable = null;
        imageBitmap = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderedDrawable = null;
        // The cached bitmap was made for the old size, so it is dropped.
        imageBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing uses the area inside the padding; a zero-sized area draws nothing.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle fits the shorter side: a 48 by 40 content area gives radius 20.
        float radius = Math.min(width, height) / 2f;
        // The fill or image stops at the inner edge of the border ring.
        float innerRadius = radius - borderWidth;

        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable == null ? null : renderImage(drawable, (int) (radius * 2));
        if (bitmap != null) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Shader coordinates are canvas coordinates, so the bitmap's top left is moved to the
            // corner of the circle's square.
            matrix.setTranslate(cx - radius, cy - radius);
            shader.setLocalMatrix(matrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, innerRadius, bitmapPaint);
        } else {
            // Every id colour is non-zero, so a set id colour always wins over fillColor.
            fillPaint.setColor(idColor != 0 ? idColor : fillColor);
            canvas.drawCircle(cx, cy, innerRadius, fillPaint);
            if (!TextUtils.isEmpty(text)) {
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // This baseline centres the text: ascent -30 and descent 8 put it 11 pixels below
                // cy.
                canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
        if (borderWidth > 0 && borderColor != Color.TRANSPARENT) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // The stroke is centred on its path, so radius minus half the width keeps it inside
            // the view: radius 20 and width 2 give a ring from 18 to 20.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /**
     * The drawable scaled to cover a size x size square, centred and cropped.
     */
    private Bitmap renderImage(Drawable drawable, int size) {
        // A null result makes onDraw fall back to the fill and text.
        if (size <= 0) {
            return null;
        }
        // The cache is reused only for the same drawable object at the same size.
        if (imageBitmap != null && renderedDrawable == drawable && imageBitmap.getWidth() == size) {
            return imageBitmap;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // A BitmapDrawable without a bitmap also gives null, so the text shows.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        if (dw <= 0 || dh <= 0) {
            // A drawable with no intrinsic size, such as a plain colour, is stretched over the
            // whole square.
            drawable.setBounds(0, 0, size, size);
        } else {
            // Centre crop: a 100 by 50 drawable into a 40 pixel square scales by 0.8 to 80 by 40
            // and is placed at -20, 0, losing 20 pixels on each side.
            float scale = Math.max(size / (float) dw, size / (float) dh);
            int sw = Math.round(dw * scale);
            int sh = Math.round(dh * scale);
            int left = (size - sw) / 2;
            int top = (size - sh) / 2;
            drawable.setBounds(left, top, left + sw, top + sh);
        }
        drawable.draw(canvas);
        imageBitmap = bitmap;
        renderedDrawable = drawable;
        return bitmap;
    }
}
