/*
 * Bottom-anchored dialog that asks for a group name and passes it to an OnDismissListener.
 * showDialog or showWithTitleAndHint store the title, hint and listener before showing, so
 * onCreateView can apply them. Confirming checks that the name is non-empty, calls onConfirm, then
 * dismisses. Every dismissal hides the soft keyboard.
 */
package cn.fenletro.hrbp.expect.contact;

import android.content.DialogInterface;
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
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.BackEditText;

public class CreateGroupDialog extends DialogFragment implements View.OnClickListener {

	private BackEditText inputEdit;

	private TextView numberText, confirmButton;

	private View rootView;

	private OnDismissListener dismissListener;
	private TextView titleView;
	private String title;
	private String hint;

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the system title bar, because the layout has its own title view.
		setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
	}

	@Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_create_group, container, false);

		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		// The layout's default title stays unless showWithTitleAndHint supplied one.
		if (title != null) {
			titleView.setText(title);
		}

		numberText = (TextView) rootView.findViewById(R.id.tv_num);

		inputEdit = (BackEditText) rootView.findViewById(R.id.edt_reason);
		inputEdit.setHint(hint);
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override public void afterTextChanged(Editable s) {
				// Shows the current length against 15 and turns the confirm button blue only while
				// there is text. confirmButton is assigned below, but this only runs on a text
				// change, after the view is built.
				numberText.setText(s.length() + "/15");
				confirmButton.setBackgroundResource(s.length() > 0 ? R.drawable.bg_blue_conner : R.drawable.bg_light_gray_conner);
			}
		});

		confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);

		// The back key inside the edit box closes the dialog. Returning false lets the key event
		// continue.
		inputEdit.setBackListener(new View.OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				return false;
			}
		});

		// The window is full width at the bottom with a transparent background. The keyboard opens
		// immediately and resizes the window so the dialog stays above it.
		Window window = getDialog().getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		return rootView;
	}

	@Override public void onClick(View v) {
		if (v.getId() == confirmButton.getId()) {
			String group_name = inputEdit.getText().toString();
			// Same empty check as the caller's createGroup. The dialog stays open on empty input.
			if (TextUtils.isEmpty(group_name)) {
				ToastUtils.show(getActivity(), "群组名称不能为空！");
				return;
			}
			if (null != dismissListener) {
				dismissListener.onConfirm(group_name);
			}
			// Dismissal follows the callback, so onConfirm runs while the dialog is still
			// attached.
			dismiss();
		}
	}

	@Override public void onDismiss(DialogInterface dialog) {
		Utils.hideSoftKeyboard(getActivity());
		super.onDismiss(dialog);
	}

	public void showDialog(FragmentManager manager, OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		this.show(manager, "dialog");
	}

	public void showWithTitleAndHint(FragmentManager manager, String title, String hint, OnDismissListener dismissListener) {
		this.title = title;
		this.hint = hint;
		this.dismissListener = dismissListener;
		this.show(manager, "dialog");
	}

	/**
	 * Called only by confirm with a non-empty name. Dismissing by back or by touch never calls it.
	 */
	public interface OnDismissListener {
		void onConfirm(String group_name);
	}
}
