/*
 * Bottom-anchored full-screen dialog for typing a group name, with a live character counter and a
 * confirm button whose background follows whether the field is empty. Callers use showDialog or
 * showDialogWithName, which store the listener and the optional title and hint before calling
 * show, so onCreateView can apply them. Confirm rejects empty text, hides the keyboard, then after
 * 200 ms passes the name to OnDismissListener.onConfirm and dismisses. Tapping the background or
 * pressing back hides the keyboard and dismisses after the same delay, without a callback.
 */
package cn.fenletro.hrbp.feature.contact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.BackEditText;

public class CreateGroupDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set only by the two show methods; when null, confirm just dismisses.
     */
    private OnDismissListener dismissListener;

    private View rootView, bgView;
    private TextView titleView, numView;
    private BackEditText reasonEdit;
    private TextView confirmButton;

    /**
     * Must be set before show, because onCreateView reads them; a null groupName leaves the
     * layout's own title in place.
     */
    private String groupName, groupHint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_create_group, container, false);
        bgView = rootView.findViewById(R.id.ll_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling the listener.
                dismissWithKeyboard();
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        if (groupName != null) {
            titleView.setText(groupName);
        }
        numView = (TextView) rootView.findViewById(R.id.tv_num);
        reasonEdit = (BackEditText) rootView.findViewById(R.id.edt_reason);
        reasonEdit.setHint(groupHint);
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "abc" shows "3/15". The confirm button is looked up further down in this
                // method, and this watcher runs only on later edits, by which point it is set.
                numView.setText(s.length() + "/15");
                // Only the background changes; the button stays clickable, and onClick rejects
                // empty text.
                confirmButton.setBackgroundResource(s.length() > 0 ?
                        R.drawable.bg_blue_conner : R.drawable.bg_light_gray_conner);
            }
        });
        reasonEdit.setBackListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismissWithKeyboard();
                }
                // Returning false leaves the key event to its normal handling after the keyboard
                // is hidden.
                return false;
            }
        });
        confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        // The 100 ms delay lets the view attach before focus is requested and the keyboard shown.
        reasonEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                reasonEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) AppContext.getInstance()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(reasonEdit, 0); // 显示输入法
            }
        }, 100);

        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // Transparent background, zero padding and full width and height let bgView cover the
        // whole screen, so a tap outside the content lands on it.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            final String name = reasonEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(getActivity(), "群组名称不能为空！");
                return;
            }
            // Disabling stops a second tap during the 200 ms delay from calling onConfirm twice.
            confirmButton.setEnabled(false);
            hideKeyboard(getActivity());
            // The delay gives the keyboard time to hide before the dialog is removed.
            confirmButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dismissListener != null) {
                        dismissListener.onConfirm(name);
                    }
                    dismiss();
                }
            }, 200);
        }
    }

    private void hideKeyboard(Activity activity) {
        // A null window token means the field is not attached to a window, and hiding is then
        // skipped.
        if (reasonEdit != null && null != reasonEdit.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(reasonEdit.getWindowToken(), 0);
        }
    }

    private void dismissWithKeyboard() {
        hideKeyboard(getActivity());
        // Posted on confirmButton, the same way the confirm path posts its 200 ms delay.
        confirmButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }

    public void showDialog(FragmentManager fragmentManager, OnDismissListener listener) {
        dismissListener = listener;
        show(fragmentManager, "dialog");
    }

    public void showDialogWithName(FragmentManager fragmentManager, String groupName, String groupHint, OnDismissListener listener) {
        this.groupName = groupName;
        this.groupHint = groupHint;
        dismissListener = listener;
        show(fragmentManager, "dialog");
    }

    /**
     * Called only from confirm, never on a background tap or back press; the name is never empty,
     * but it may be all spaces, since TextUtils.isEmpty checks only the length.
     */
    public interface OnDismissListener {

        void onConfirm(String name);
    }
}
