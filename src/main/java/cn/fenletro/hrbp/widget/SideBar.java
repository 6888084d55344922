/*
 * Draws a vertical column of index labels centered in the view and turns touches into label
 * selections. onDraw and dispatchTouchEvent compute the same band from the view height and the
 * label count, so drawn rows and touch rows line up. While the finger moves, each change of row
 * reports the label to the listener and shows it in an optional popup TextView. Lifting the finger
 * hides the popup and resets the selection.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
    private OnTouchingLetterChangedListener listener;
    private List<String> letters = new ArrayList<String>();
    /**
     * Row under the finger, or -1 when none; it only stops repeat callbacks for the same row.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();

    private TextView popupText;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.popupText = mTextDialog;
    }

    public void setLetters(List<String> mb) {
        this.letters = mb;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();

        // Each row is height*4/5/24 tall, so 24 labels fill four fifths of the height. For height
        // 1200 and 24 labels: singleHeight is 960, startY is 120, the row height is 40, and label
        // i has its baseline at 160 + 40i.
        int singleHeight = (int) (height * 4 / 5.0f / 24.0f * letters.size());
        int startY = (height - singleHeight) / 2;

        float h = (1f * singleHeight) / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(Color.rgb(66, 66, 66));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(31.86f);
            float xPos = width / 2 - paint.measureText(letters.get(i)) / 2;
            float yPos = startY + i * h + h;
            canvas.drawText(letters.get(i), xPos, yPos, paint);
            // reset clears the paint after each label, so color, typeface and size are set again
            // on every pass.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldIndex = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        int height = getHeight();
        int singleHeight = (int) (height * 4 / 5.0f / 24.0f * letters.size());
        // Uses the same band as onDraw; with the numbers there, y 300 gives (300-120)/960*24 =
        // 4.5, which is row 4. The cast cuts toward zero, so y 100 gives -0.5 and selects row 0.
        final int c = (int) ((y - (height - singleHeight) / 2) / singleHeight * letters.size());
        switch (action) {
            case MotionEvent.ACTION_UP:
                selectedIndex = -1;
                invalidate();
                if (popupText != null) {
                    popupText.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                if (oldIndex != c) {
                    // Rows outside the band, and every row when the label list is empty, fail this
                    // check and leave the selection and popup unchanged.
                    if (c >= 0 && c < letters.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(letters.get(c));
                        }
                        if (popupText != null) {
                            popupText.setText(letters.get(c));
                            popupText.setVisibility(View.VISIBLE);
                        }

                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
        }
        // Consumes every event, including ACTION_CANCEL, which takes the default branch, so the
        // view receives the whole gesture.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
