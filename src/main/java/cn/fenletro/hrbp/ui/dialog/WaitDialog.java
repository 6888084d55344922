package cn.fenletro.hrbp.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.feature.dialog.AniWaitDialog;

/**
 * The turning wait dialog with a message below the spinner.
 */
public class WaitDialog extends AniWaitDialog {

    private TextView messageView;

    public WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
        messageView = new TextView(context);
        // White on a dark band, readable over any dialog background.
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setBackgroundColor(0x99000000);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding / 2, padding, padding / 2);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(TextView.GONE);
        addContentView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Shows message under the spinner; an empty message hides the text.
     */
    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
    }
}
