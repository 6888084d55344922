/*
 * Draws a three-by-four numeric keypad on a canvas and reports taps to an OnNumberClickListener.
 * Digits 1 to 9 fill three rows, 0 sits in the middle of the bottom row, a backspace bitmap sits
 * at bottom right, and the bottom-left cell is empty. Key geometry is worked out by initLayout on
 * the first onDraw, because the view's size is only known then, and drawKeys repaints the resting
 * keypad on every draw. On ACTION_DOWN, selectKey records the touched key's bounds, label position
 * and label and sets pressState to 0; on ACTION_UP, pressState becomes 1, the listener is called
 * and resetState clears it all. onDraw overlays the pressed key only while textX and textY are
 * both positive.
 */
package cn.fenletro.hrbp.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.fenletro.hrbp.R;

/**
 * 数字键盘的自定义View
 */
public class NumberKeyboardView extends View {

    /**
     * Created in initLayout, so it is null until the first onDraw has run.
     */
    private Paint mPaint;
    private OnNumberClickListener mListener;
    /**
     * Set once by initLayout and never cleared, so the geometry stays as computed from the size
     * seen at the first draw.
     */
    private boolean isInitLayout = false;
    //每列的居中坐标
    private float[] columnP = new float[3];
    //每行的基准线y坐标
    private float[] baseLineP = new float[4];
    /**
     * Snapshots of getWidth and getHeight taken in initLayout; all key sizes derive from them.
     */
    private float viewWidth;
    private float viewHeight;
    //按键之间的间隔
    private float padding = 16.0F;
    //数字按键的宽度、高度
    private float keyWidth;
    private float keyHeight;
    //删除图片的宽度、高度
    private float iconWidth;
    private float iconHeight;
    //删除图片
    private Bitmap deleteIcon;
    //点中的按键的位置
    private float keyLeft;
    private float keyRight;
    private float keyTop;
    private float keyBottom;
    //点中的按键文字的坐标
    private float textX;
    /**
     * Zero means no key is selected; onDraw skips the pressed overlay unless both textX and textY
     * are positive.
     */
    private float textY;
    //点中的按键的文字内容
    private String pressKey;
    //记录按键状态 0代表被点击，1代表被释放
    private int pressState = -1;

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberKeyboardView(Context context) {
        super(context);
    }

    public OnNumberClickListener getOnNumberClickListener() {
        return mListener;
    }

    /**
     * May be null; onTouchEvent checks for null before calling it.
     */
    public void setOnNumberClickListener(OnNumberClickListener onNumberClickListener) {
        mListener = onNumberClickListener;
    }

    @SuppressLint("DrawAllocation")
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onDraw(Canvas canvas) {
        //初始化view，只会执行一次
        if (!isInitLayout) {
            // getWidth and getHeight are zero before layout, so measuring is deferred to the first
            // draw instead of the constructor.
            initLayout();
        }
        drawKeys(canvas);
        if (textX > 0 && textY > 0) {
            if (pressState == 0){
                // The white rectangle covers the icon drawKeys just painted, so the icon is drawn
                // again at the same computed position.
                if ("delete".equals(pressKey)) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawRoundRect(new RectF(keyLeft, keyTop, keyRight, keyBottom), 10, 10, mPaint);
                    canvas.drawBitmap(deleteIcon, columnP[2] - iconWidth / 2 + 10, baseLineP[3] - iconHeight / 2 - 10, mPaint);
                } else {
                    if(".".equals(pressKey)){
                        mPaint.setColor(Color.WHITE);
                    }else{
                        // Digit keys turn gray while held; the label is redrawn in black because
                        // the overlay rectangle covers the one from drawKeys.
                        mPaint.setColor(Color.GRAY);
                    }
                    canvas.drawRoundRect(new RectF(keyLeft, keyTop, keyRight, keyBottom), 10, 10, mPaint);
                    mPaint.setColor(Color.BLACK);
                    mPaint.setTextSize(60);
                    mPaint.setStrokeWidth(2);
                    canvas.drawText(pressKey, textX, textY, mPaint);
                }
            }else if (pressState == 1){
                // Release branch: repaints the key in the opposite colours to the pressed branch.
                if ("delete".equals(pressKey)) {
                    mPaint.setColor(Color.GRAY);
                    canvas.drawRoundRect(new RectF(keyLeft, keyTop, keyRight, keyBottom), 10, 10, mPaint);
                    canvas.drawBitmap(deleteIcon, columnP[2] - iconWidth / 2 + 10, baseLineP[3] - iconHeight / 2 - 10, mPaint);
                } else {
                    if(".".equals(pressKey)){
                        mPaint.setColor(Color.GRAY);
                    }else{
                        mPaint.setColor(Color.WHITE);
                    }
                    canvas.drawRoundRect(new RectF(keyLeft, keyTop, keyRight, keyBottom), 10, 10, mPaint);
                    mPaint.setColor(Color.BLACK);
                    mPaint.setTextSize(60);
                    mPaint.setStrokeWidth(2);
                    canvas.drawText(pressKey, textX, textY, mPaint);
                }
                // Clearing the coordinates makes later draws skip the overlay until the next press
                // sets them again.
                textX = 0;
                textY = 0;
            }

        }
    }

    /**
     * 初始化整个view里面组件的参数
     */
    private void initLayout() {
        // Anti-aliasing smooths the rounded corners and the digit glyphs.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //当前View的宽度、高度
        viewWidth = getWidth();
        viewHeight = getHeight();
        //加载删除图片
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.keyboard_backspace);
        iconWidth = deleteIcon.getWidth();
        iconHeight = deleteIcon.getHeight();

        //数字按键的宽度、高度
        keyWidth = (viewWidth - padding * 4) / 3;
        keyHeight = (viewHeight - padding * 5) / 4;
        // columnP[i] is keyWidth/2 + i*(keyWidth+padding); with the example sizes that is 169.33,
        // 524 and 878.67.
        columnP[0] = keyWidth / 2;
        columnP[1] = keyWidth / 2 + keyWidth + padding;
        columnP[2] = keyWidth / 2 + keyWidth * 2 + padding * 2;
        // baseLineP[i] is keyHeight/2 + i*keyHeight + (i+1)*padding + 15, giving 121, 317, 513 and
        // 709 for the example; row 0 spans y 16 to 196, so its baseline is 15 below the row's
        // middle at 106.
        baseLineP[0] = keyHeight / 2 + padding + 15;
        baseLineP[1] = keyHeight / 2 + keyHeight + padding * 2 + 15;
        baseLineP[2] = keyHeight / 2 + keyHeight * 2 + padding * 3 + 15;
        baseLineP[3] = keyHeight / 2 + keyHeight * 3 + padding * 4 + 15;
        isInitLayout = true;
    }

    /**
     * 绘制数字按键和删除图片。
     * 按键之间都有padding的间隔，按键用RectF画成圆角的长方形。
     * @param canvas
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drawKeys(Canvas canvas) {
        // The key in column c, row r spans x from (c+1)*padding + c*keyWidth for keyWidth pixels,
        // and y likewise with keyHeight. Ten rectangles are drawn: the bottom-left cell gets none
        // and the delete cell shows only its icon.
        mPaint.setColor(Color.WHITE);
        //圆角的长方形
        canvas.drawRoundRect(new RectF(padding, padding, padding + keyWidth, padding + keyHeight), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding * 2 + keyWidth, padding, padding * 2 + keyWidth * 2, padding + keyHeight), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding * 3 + keyWidth * 2, padding, padding * 3 + keyWidth * 3, padding + keyHeight), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding, padding * 2 + keyHeight, padding + keyWidth, padding * 2 + keyHeight * 2), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding * 2 + keyWidth, padding * 2 + keyHeight, padding * 2 + keyWidth * 2, padding * 2 + keyHeight * 2), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding * 3 + keyWidth * 2, padding * 2 + keyHeight, padding * 3 + keyWidth * 3, padding * 2 + keyHeight * 2), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding, padding * 3 + keyHeight * 2, padding + keyWidth, padding * 3 + keyHeight * 3), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding * 2 + keyWidth, padding * 3 + keyHeight * 2, padding * 2 + keyWidth * 2, padding * 3 + keyHeight * 3), 10, 10, mPaint);
        canvas.drawRoundRect(new RectF(padding * 3 + keyWidth * 2, padding * 3 + keyHeight * 2, padding * 3 + keyWidth * 3, padding * 3 + keyHeight * 3), 10, 10, mPaint);
        mPaint.setColor(Color.WHITE);
        // Bottom row: only the 0 key gets a rectangle here.
        canvas.drawRoundRect(new RectF(padding * 2 + keyWidth, padding * 4 + keyHeight * 3, padding * 2 + keyWidth * 2, padding * 4 + keyHeight * 4), 10, 10, mPaint);
        //画数字
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(60);
        mPaint.setStrokeWidth(2);
        // selectKey reuses these same column and baseline values, so the pressed overlay repaints
        // each label exactly over this one.
        canvas.drawText("1", columnP[0], baseLineP[0], mPaint);
        canvas.drawText("2", columnP[1], baseLineP[0], mPaint);
        canvas.drawText("3", columnP[2], baseLineP[0], mPaint);
        canvas.drawText("4", columnP[0], baseLineP[1], mPaint);
        canvas.drawText("5", columnP[1], baseLineP[1], mPaint);
        canvas.drawText("6", columnP[2], baseLineP[1], mPaint);
        canvas.drawText("7", columnP[0], baseLineP[2], mPaint);
        canvas.drawText("8", columnP[1], baseLineP[2], mPaint);
        canvas.drawText("9", columnP[2], baseLineP[2], mPaint);
        canvas.drawText("0", columnP[1], baseLineP[3], mPaint);
        //画删除图片,加10对齐键盘
        canvas.drawBitmap(deleteIcon, columnP[2] - iconWidth / 2 + 10, baseLineP[3] - iconHeight / 2 - 10, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are relative to the view, matching the key rectangles computed in
        // initLayout.
        final float touchX = event.getX();
        final float touchY = event.getY();
        switch (event.getAction()) {
            // A cancelled gesture drops the press without calling the listener.
            case MotionEvent.ACTION_CANCEL:
                resetState();
                return true;
            case MotionEvent.ACTION_DOWN:
                // Resetting first means a touch in a gap leaves textY at 0 and pressKey null
                // rather than keeping values from an earlier press.
                resetState();
                selectKey(touchX, touchY);
                return true;
            case MotionEvent.ACTION_UP:
                // The position is not checked again on release, so the key chosen on ACTION_DOWN
                // fires wherever the finger is lifted.
                pressState = 1;
                invalidate();
                // pressKey is null when the touch began outside every key (a gap or the empty
                // bottom-left cell), and then no callback is made.
                if (mListener != null && pressKey != null) {
                    if (pressKey.equals("delete")) {
                        mListener.onDeleteClick();
                    } else {
                        mListener.onNumberClick(pressKey);
                    }
                }
                // Clears the selection once the listener has been notified.
                resetState();
                return true;
        }
        // Other actions, ACTION_MOVE included, are not consumed.
        return false;
    }

    /**
     * 所有状态全部重置
     */
    private void resetState(){
        // Zeroed coordinates switch off the overlay in onDraw; keyLeft to keyBottom keep old
        // values but are only read while the overlay is drawn.
        textX = 0;
        textY = 0;
        pressKey = null;
        pressState = -1;
    }

    /**
     * 判断是哪个按键被点击
     * @param x onTouch触摸的坐标
     * @param y
     */
    private void selectKey(float x, float y) {
        // Picks the column from x, then the row from y, using inclusive ranges equal to the
        // rectangle edges in drawKeys. Example with the sizes above: x=400 lies in 370.67..709.33
        // (middle column) and y=300 in 212..392 (second row), so the key is "5".
        if (x >= padding && x <= padding + keyWidth) {
            // textX is set before the row test, so a y that falls in a gap leaves textY at 0 and
            // no overlay is drawn.
            textX = columnP[0];
            if (y >= padding && y <= padding + keyHeight) {
                textY = baseLineP[0];
                keyLeft = padding;
                keyTop = padding;
                keyRight = padding + keyWidth;
                keyBottom = padding + keyHeight;
                pressKey = "1";
            } else if (y >= padding * 2 + keyHeight && y <= padding * 2 + keyHeight * 2) {
                keyLeft = padding;
                keyTop = padding * 2 + keyHeight;
                keyRight = padding + keyWidth;
                keyBottom = padding * 2 + keyHeight * 2;
                textY = baseLineP[1];
                pressKey = "4";
            } else if (y >= padding * 3 + keyHeight * 2 && y <= padding * 3 + keyHeight * 3) {
                keyLeft = padding;
                keyTop = padding * 3 + keyHeight * 2;
                keyRight = padding + keyWidth;
                keyBottom = padding * 3 + keyHeight * 3;
                textY = baseLineP[2];
                pressKey = "7";
            } else if (y >= padding * 4 + keyHeight * 3 && y <= padding * 4 + keyHeight * 4) {
                //左下角没有按键，不需要做处理
            }
        } else if (x >= padding * 2 + keyWidth && x <= padding * 2 + keyWidth * 2) {
            // Middle column: the only one with a key in the bottom row, labelled "0".
            textX = columnP[1];
            if (y >= padding && y <= padding + keyHeight) {
                keyLeft = padding * 2 + keyWidth;
                keyTop = padding;
                keyRight = padding * 2 + keyWidth * 2;
                keyBottom = padding + keyHeight;
                textY = baseLineP[0];
                pressKey = "2";
            } else if (y >= padding * 2 + keyHeight && y <= padding * 2 + keyHeight * 2) {
                keyLeft = padding * 2 + keyWidth;
                keyTop = padding * 2 + keyHeight;
                keyRight = padding * 2 + keyWidth * 2;
                keyBottom = padding * 2 + keyHeight * 2;
                textY = baseLineP[1];
                pressKey = "5";
            } else if (y >= padding * 3 + keyHeight * 2 && y <= padding * 3 + keyHeight * 3) {
                keyLeft = padding * 2 + keyWidth;
                keyTop = padding * 3 + keyHeight * 2;
                keyRight = padding * 2 + keyWidth * 2;
                keyBottom = padding * 3 + keyHeight * 3;
                textY = baseLineP[2];
                pressKey = "8";
            } else if (y >= padding * 4 + keyHeight * 3 && y <= padding * 4 + keyHeight * 4) {
                // Bounds of the 0 key, the single rectangle drawn in the bottom row.
                keyLeft = padding * 2 + keyWidth;
                keyTop = padding * 4 + keyHeight * 3;
                keyRight = padding * 2 + keyWidth * 2;
                keyBottom = padding * 4 + keyHeight * 4;
                textY = baseLineP[3];
                pressKey = "0";
            }
        } else if (x >= padding * 3 + keyWidth * 2 && x <= padding * 3 + keyWidth * 3) {
            textX = columnP[2];
            if (y >= padding && y <= padding + keyHeight) {
                keyLeft = padding * 3 + keyWidth * 2;
                keyTop = padding;
                keyRight = padding * 3 + keyWidth * 3;
                keyBottom = padding + keyHeight;
                textY = baseLineP[0];
                pressKey = "3";
            } else if (y >= padding * 2 + keyHeight && y <= padding * 2 + keyHeight * 2) {
                keyLeft = padding * 3 + keyWidth * 2;
                keyTop = padding * 2 + keyHeight;
                keyRight = padding * 3 + keyWidth * 3;
                keyBottom = padding * 2 + keyHeight * 2;
                textY = baseLineP[1];
                pressKey = "6";
            } else if (y >= padding * 3 + keyHeight * 2 && y <= padding * 3 + keyHeight * 3) {
                keyLeft = padding * 3 + keyWidth * 2;
                keyTop = padding * 3 + keyHeight * 2;
                keyRight = padding * 3 + keyWidth * 3;
                keyBottom = padding * 3 + keyHeight * 3;
                textY = baseLineP[2];
                pressKey = "9";
            } else if (y >= padding * 4 + keyHeight * 3 && y <= padding * 4 + keyHeight * 4) {
                // The bottom-right cell has no drawn rectangle, but it is hit-tested like the
                // others; its label "delete" routes to onDeleteClick.
                keyLeft = padding * 3 + keyWidth * 2;
                keyTop = padding * 4 + keyHeight * 3;
                keyRight = padding * 3 + keyWidth * 3;
                keyBottom = padding * 4 + keyHeight * 4;
                textY = baseLineP[3];
                pressKey = "delete";
            }
        }
        // Set even when no key matched; onDraw's coordinate check keeps the overlay off in that
        // case.
        pressState = 0;
        invalidate();
    }

    /**
     * 键盘按键的点击监听
     */
    public interface OnNumberClickListener {

        /**
         * Receives one of the labels "0" to "9" set in selectKey.
         */
        void onNumberClick(String number);

        /**
         * Called for the bottom-right backspace key instead of onNumberClick.
         */
        void onDeleteClick();
    }
}
