/*
 * A bottom sheet that asks for a free-text reason and hands it to the caller only when the user
 * presses the keyboard's Done action. The caller passes the title, hint and listener through
 * showDialog, and onCreateView later reads them into the views. A text watcher keeps the reason
 * field in step with the edit box. Done sets the confirmed flag and closes the sheet; tapping the
 * background or pressing back closes it without setting the flag. onDismiss runs on every close,
 * reports the reason only when confirmed, and always hides the keyboard.
 */
package cn.fenletro.hrbp.expect.approval.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.BackEditText;

/**
 * 通过/拒绝对话框
 */
public class ApprovalDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Latest text of the edit box; it stays null if the user never types, so pressing Done on an
     * untouched box reports null.
     */
    private String reason;
    /**
     * Read only in onCreateView, so they must be set by showDialog before the view is built.
     */
    private String title;
    private String hint;

    private View rootView;
    private View backgroundView;
    private TextView titleView;
    private BackEditText reasonEdit;

    /**
     * Only the Done action sets this, which is how onDismiss tells a submission from any other
     * kind of close.
     */
    private boolean confirmed;

    private OnDismissListener dismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        setStyle(style, R.style.DialogStyle);
        // Re-created by the system, the dialog has lost its caller's texts and listener, so it
        // closes rather than take a reason that would go nowhere.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_approval, container, false);
        // The background area is a cancel target: closing from here leaves confirmed false, so
        // nothing is reported.
        backgroundView = rootView.findViewById(R.id.ll_bg);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(title);
        reasonEdit = (BackEditText) rootView.findViewById(R.id.edt_reason);
        reasonEdit.setHint(hint);
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                reason = s.toString();
            }
        });

        reasonEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // confirmed is set before dismiss() because onDismiss reads it during the close.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmed = true;
                    dismiss();
                    // 处理事件
                    handle = true;
                }
                // Only Done is consumed; any other editor action returns false and gets the
                // default handling.
                return handle;
            }
        });

        reasonEdit.setBackListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checks the event's own key code, closes without confirming, and returns false so
                // the key is not consumed.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });

        Window dialogWindow = getDialog().getWindow();
        // The transparent window background and zero decor padding let the layout reach the screen
        // edges.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Pinned to the bottom, full width and only as tall as its content, so it shows as a
        // bottom sheet.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // Opens with the keyboard up, and the window resizes so the sheet sits above the keyboard.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Either guard failing drops the reason silently.
        if (confirmed && dismissListener != null) {
            dismissListener.onReasonSubmitted(reason);
        }
        // Runs on every close path, because the window forced the keyboard open.
        Utils.hideSoftKeyboard(getActivity());
        super.onDismiss(dialog);
    }

    public void showDialog(FragmentManager fragmentManager, String title, String hint, OnDismissListener dismissListener) {
        this.title = title;
        this.hint = hint;
        this.dismissListener = dismissListener;
        // show() commits a fragment transaction, so the fields set above must already be in place
        // when onCreateView runs later.
        show(fragmentManager, "dialog");
    }

    public interface OnDismissListener {
        void onReasonSubmitted(String reason);
    }
}
