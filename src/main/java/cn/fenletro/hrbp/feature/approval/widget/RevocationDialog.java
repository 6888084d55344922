/*
 * Asks for a free-text reason in a DialogFragment whose window fills the screen. showWithContent
 * stores the title, tip, hint and listener, and onCreateView applies them, so they must be set
 * before the view is created. The keyboard is raised 100 ms after the view is built. Confirm hides
 * the keyboard, then after 200 ms passes the field's text to onReasonSubmitted and dismisses.
 * Tapping the background or pressing back in the field also hides the keyboard and dismisses after
 * 200 ms, without calling the listener.
 */
package cn.fenletro.hrbp.feature.approval.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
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
import cn.fenletro.hrbp.widget.BackEditText;

public class RevocationDialog extends DialogFragment implements View.OnClickListener
{
    private View rootView;
    private View backgroundView;
    private TextView titleView;
    private TextView tipView;
    private BackEditText reasonEdit;
    private TextView confirmButton;

    private String title;
    private String tip;
    private String hint;
    private OnDismissListener dismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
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
        backgroundView = rootView.findViewById(R.id.ll_bg);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndDismiss();
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(title);

        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        tipView.setText(tip);

        reasonEdit = (BackEditText) rootView.findViewById(R.id.edt_reason);
        reasonEdit.setHint(hint);
        reasonEdit.setBackListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false so the back key still goes on to its normal handling after the
                // dismissal is scheduled.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    hideKeyboardAndDismiss();
                }
                return false;
            }
        });

        confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // 弹起软键盘
        reasonEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                reasonEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) AppContext.getInstance().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(reasonEdit, 0);
            }
        }, 100);

        // 默认弹出的位置是屏幕中央，这里设置在底部弹出
        Window window = getDialog().getWindow();
        // 去除边框
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window fills the screen, so the ll_bg view's click listener above is what handles
        // taps around the form.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == confirmButton.getId()) {
            hideKeyboard(getActivity());
            // The text is read inside the delayed run, 200 ms after the hide request, and the
            // listener is called before dismiss.
            reasonEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String reason = reasonEdit.getText().toString();
                    if (null != dismissListener) {
                        dismissListener.onReasonSubmitted(reason);
                    }
                    dismiss();
                }
            }, 200);
        }
    }

    private void hideKeyboard(Activity activity) {
        // No window token means the field is not attached, so the hide request is skipped.
        if (null != reasonEdit && null != reasonEdit.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(reasonEdit.getWindowToken(), 0);
        }
    }

    private void hideKeyboardAndDismiss() {
        hideKeyboard(getActivity());
        // Same 200 ms wait as confirm, but no reason is reported on this path.
        confirmButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }

    /**
     * Values are kept only in fields, so they are read when onCreateView builds the view.
     */
    public void showWithContent(FragmentManager fragmentManager, String title, String tip, String hint,
                                OnDismissListener listener) {
        this.title = title;
        this.tip = tip;
        this.hint = hint;
        this.dismissListener = listener;
        show(fragmentManager, "dialog");
    }

    public interface OnDismissListener
    {
        void onReasonSubmitted(String reason);
    }
}
