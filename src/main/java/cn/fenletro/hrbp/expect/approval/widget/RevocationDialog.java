/*
 * A bottom sheet that collects a revocation reason under a title and an extra tip line. It passes
 * that reason back only when the keyboard's Done action closes it. showDialog stores the title,
 * tip, hint and listener, and onCreateView puts them into the inflated views. A text watcher
 * mirrors the edit box into the reason field. Done sets the confirmed flag before closing, while
 * background taps and the back key close with the flag still false. onDismiss, which runs for
 * every close, reports the reason only after confirmation and always hides the keyboard.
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
 * 撤销原因对话框
 */
public class RevocationDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Updated on each text change; it is null if nothing was ever typed, and that null is what a
     * Done with no input reports.
     */
    private String reason;
    private String title;
    /**
     * Shown in the tip view under the title; like the title and hint, it is set only by showDialog
     * before the view exists.
     */
    private String tip;
    private String hint;

    private View rootView;
    private View backgroundView;
    private TextView titleView;
    private TextView tipView;
    private BackEditText reasonEdit;

    /**
     * True only after the Done action; a close that starts anywhere else leaves it false.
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
        rootView = inflater.inflate(R.layout.layout_revocation, container, false);
        // A tap on the background area counts as cancelling, since it closes without touching
        // confirmed.
        backgroundView = rootView.findViewById(R.id.ll_bg);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(title);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        tipView.setText(tip);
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
                // The flag is set before closing because onDismiss checks it while the dialog
                // closes.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmed = true;
                    dismiss();
                    // 处理事件
                    handle = true;
                }
                // Returning false for actions other than Done leaves them to the default handling.
                return handle;
            }
        });

        reasonEdit.setBackListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checks the event's key code rather than the keyCode argument; it closes without
                // confirming and does not consume the key.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });

        Window dialogWindow = getDialog().getWindow();
        // A transparent background and unpadded decor view let the sheet's layout run edge to
        // edge.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom gravity with full width and wrap-content height makes the window a bottom sheet.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // The keyboard is forced open on show, and the window shrinks so the input stays above it.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener may receive null if the user confirmed without typing.
        if (confirmed && dismissListener != null) {
            dismissListener.onReasonSubmitted(reason);
        }
        // Every close path passes here, which undoes the forced keyboard.
        Utils.hideSoftKeyboard(getActivity());
        super.onDismiss(dialog);
    }

    public void showDialog(FragmentManager fragmentManager, String title, String tip, String hint, OnDismissListener dismissListener) {
        this.title = title;
        this.tip = tip;
        this.hint = hint;
        this.dismissListener = dismissListener;
        // The fields are assigned first, because the view that reads them is built only after the
        // fragment transaction from show() runs.
        show(fragmentManager, "dialog");
    }

    public interface OnDismissListener {
        void onReasonSubmitted(String reason);
    }
}
