/*
 * Collects a six-digit safe password twice on a custom number keyboard and submits it once both
 * entries match. Keyboard callbacks add or remove digits in inputPassword and mirror them into six
 * EditText boxes, where each digit is shown briefly and then masked by a delayed handler message.
 * setMode switches between the first entry and the confirmation, and carries the first entry into
 * firstPassword. A matching confirmation calls submitSafeCode; on success it posts a
 * "checkout_success" event with status 3, and the activity finishes when the success popup is
 * dismissed.
 */
package cn.fenletro.hrbp.feature.set.safe;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.NumberKeyboardView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;

public class SafeCodeSetFragment extends LsBaseFragment implements NumberKeyboardView.OnNumberClickListener {


	/**
	 * Values of mode; setMode, the back handler and the keyboard handlers branch on them.
	 */
	public static final int MODE_SET_PASSWORD = 4098;
	public static final int MODE_CONFIRM_PASSWORD = 4099;

	public static final int MSG_HIDE_DIGIT = 200;

	private int mode;
	/**
	 * firstPassword holds the completed first entry only while in confirm mode. inputPassword
	 * holds the 0 to 6 digits typed in the current round, and its length is the index of the next
	 * box to fill.
	 */
	private String firstPassword = "";
	private String inputPassword = "";

	@BindView(id = R.id.ll_bg)
	protected LinearLayout mLlBg;
	@BindView(id = R.id.tv_tip)
	protected TextView mTvTip;
	@BindView(id = R.id.tv_msg)
	protected TextView mTvMsg;

	@BindView(id = R.id.tv_num1)
	protected EditText mTvNum1;
	@BindView(id = R.id.tv_num2)
	protected EditText mTvNum2;
	@BindView(id = R.id.tv_num3)
	protected EditText mTvNum3;
	@BindView(id = R.id.tv_num4)
	protected EditText mTvNum4;
	@BindView(id = R.id.tv_num5)
	protected EditText mTvNum5;
	@BindView(id = R.id.tv_num6)
	protected EditText mTvNum6;

	@BindView(id = R.id.am_nkv_keyboard)
	protected NumberKeyboardView mKeyboardView;
	/**
	 * The six boxes in entry order, filled in initView; index i shows digit i of inputPassword.
	 */
	private List<EditText> codeBoxes = new ArrayList<>();

	// Masks a digit some time after it was typed
	private Handler hideDigitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_HIDE_DIGIT:
					EditText currentBox = (EditText) msg.obj;
					// A box cleared by delete or setMode before the delay ran is left unmasked, so
					// the next digit typed into it is shown first.
					if (!TextUtils.isEmpty(currentBox.getText().toString())) {
						currentBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					}
					break;
			}
		}
	};


	public static void start(Activity context) {
		LsSimpleBackActivity.start(context, null, SimpleBackPage.SAFE_CODE_SET);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_safe_code_set;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		getTitleBuilder()
				.setColor(Color.WHITE)
				.setRightText("取消").setRightClickListener(this);

		// Order matters: the list index is the digit position the keyboard handlers use.
		codeBoxes.add(mTvNum1);
		codeBoxes.add(mTvNum2);
		codeBoxes.add(mTvNum3);
		codeBoxes.add(mTvNum4);
		codeBoxes.add(mTvNum5);
		codeBoxes.add(mTvNum6);

		mKeyboardView.setOnNumberClickListener(this);
		// Shift the background up when the keyboard would overlap it
		mKeyboardView.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout, when both sizes are known. For example, a
				// keyboard bottom of 1800 px and a background height of 1500 px give a top margin
				// of -300 px; a result of zero or less leaves the layout alone.
				int move_size = mKeyboardView.getBottom() - mLlBg.getHeight();
				if (move_size > 0) {
					// The cast requires mLlBg to sit inside a RelativeLayout.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlBg.getLayoutParams();
					layoutParams.setMargins(0, -move_size, 0, 0);
					mLlBg.setLayoutParams(layoutParams);
				}
			}
		});

		// Starts in the first-entry round with empty boxes.
		setMode(MODE_SET_PASSWORD);
	}

	private void setMode(int mode) {
		this.mode = mode;
		switch (this.mode) {
			case MODE_SET_PASSWORD:
				firstPassword = "";
				mTvTip.setText("设置安全密码");
				break;
			case MODE_CONFIRM_PASSWORD:
				// Must run before inputPassword is cleared below, since the completed first entry
				// is held only there.
				firstPassword = inputPassword;
				mTvTip.setText("再次输入");
				break;
		}
		inputPassword = "";
		// Drops pending masks from the previous round so none of them lands on the cleared boxes.
		hideDigitHandler.removeMessages(MSG_HIDE_DIGIT);
		for (int i = 0; i < codeBoxes.size(); i++) {
			codeBoxes.get(i).setText("");
		}
	}

	@Override
	public void onViewClicked(View view) {
		// The right title text acts as cancel and goes through the activity's back handling.
		if (view.getId() == getTitleBuilder().getRightTextId()) {
			activity.onBackPressed();
		}
		super.onViewClicked(view);
	}

	@Override
	public boolean handleBackPressed() {
		// During confirmation, back restarts the first entry instead of leaving the page.
		if (mode == MODE_CONFIRM_PASSWORD) {
			setMode(MODE_SET_PASSWORD);
			return true;
		} else {
			return super.handleBackPressed();
		}
	}

	@Override
	public void onDeleteClick() {
		// Deleting also hides the mismatch message from a failed confirmation.
		mTvMsg.setVisibility(View.GONE);
		if (inputPassword.length() <= 1) {
			inputPassword = "";
		} else {
			inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
		}
		// After trimming, the length is the position of the removed digit: for example, 3 digits
		// become 2, and box index 2 is cleared. With nothing typed, box 0 is cleared again.
		int nextPosition = inputPassword.length();
		EditText nextBox = codeBoxes.get(nextPosition);
		if (nextBox != null) {
			nextBox.setText("");
			// TYPE_NULL takes the box out of the masked password type, so the next digit typed
			// there is visible until it is masked.
			nextBox.setInputType(InputType.TYPE_NULL);
		}
	}

	@Override
	public void onNumberClick(String number) {
		int nextPosition = inputPassword.length();
		// Once six digits are held, as after a failed confirmation, further digits are ignored
		// until one is deleted.
		if (nextPosition < 6) {
			EditText nextBox = codeBoxes.get(nextPosition);
			if (nextBox != null && TextUtils.isEmpty(nextBox.getText().toString())) {
				nextBox.setText(number);
				// Masks this digit after 2000 ms, unless the next digit masks it sooner.
				hideDigitHandler.sendMessageDelayed(hideDigitHandler.obtainMessage(MSG_HIDE_DIGIT, nextBox), 2000);
			}
			// Typing a digit masks the previous box at once, so at most the newest digit is
			// visible.
			if (nextPosition > 0) {
				EditText lastBox = codeBoxes.get(nextPosition - 1);
				if (lastBox != null) {
					lastBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				}
			}
			inputPassword += number;
			// The sixth digit ends a round. The first round moves on to confirmation. The second
			// round submits if the two entries match; otherwise it shows the message and leaves
			// the six digits in place.
			if (inputPassword.length() == 6) {
				if (mode == MODE_SET_PASSWORD) {
					setMode(MODE_CONFIRM_PASSWORD);
				} else if (mode == MODE_CONFIRM_PASSWORD) {
					if (inputPassword.equals(firstPassword)) {
						submitSafeCode();
					} else {
						mTvMsg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private void submitSafeCode() {
		showLoadingDialog();
		Map<String, Object> params = new HashMap<>();
		// firstPassword equals the confirmed entry here, since submission only follows a match.
		params.put("safe_password", firstPassword);
		DataManage.request("/app_employee_safe_code_generate", true, null, params, new RequestCallBack() {
			@Override
			public void onNext(String response) {
				super.onNext(response);
				try {
					JSONObject js = new JSONObject(response);
					int status = js.getInt("code");
					boolean isSuccess = js.optBoolean("data");
					// Success needs both code 0 and a true data field.
					if (status == 0 && isSuccess) {
						AlertPopup.showWithIcon(activity, R.mipmap.icon_success, "密码设置成功",
								"安全解锁你的工资条和档案袋", "知道了", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										activity.finish();
									}
								}, false);
						// Status 3 on "checkout_success" makes UserSafeSetFragment reload its
						// status and SafeForgetFragment close.
						EventBus.getDefault().post(new AndroidBUSBean(3), "checkout_success");
					} else {
						// Code -2 shows the re-login alert and resubmits the same password once
						// login finishes. The server message is toasted in every failure case,
						// including this one.
						if (status == -2) {
							LoginUtils.showOfflineAlert(activity, js.optString("msg"), new LoginResultListener() {
								@Override
								public void onFinished() {
									submitSafeCode();
								}
							});
						}
						ToastUtils.show(activity, js.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void logError(String error) {
				super.logError(error);
			}

			@Override
			public void onCompleted() {
				super.onCompleted();
				// Dismisses the loading dialog shown at the start of submitSafeCode once the
				// request completes.
				dismissDialog();
			}
		});
	}

}
