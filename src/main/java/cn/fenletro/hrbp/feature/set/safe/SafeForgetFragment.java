/*
 * Verifies the user by SMS before the safe password is reset. The get-code button starts a
 * 60-second countdown that disables it, then requests a code. The request outcome is passed as a
 * message to resultHandler, which on failure shows a message and re-enables the button after a
 * short delay. Typing six characters validates the code, and a valid code opens CodeResetFrament
 * in "safe" mode and leaves this page. The page also closes on a "checkout_success" event with
 * status 3.
 */
package cn.fenletro.hrbp.feature.set.safe;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.Subscriber;

public class SafeForgetFragment extends LsBaseFragment {

	/**
	 * Countdown length; the button stays disabled for this long unless resetCodeButton ends it
	 * early.
	 */
	private static final int COUNTDOWN_MILLIS = 60000;

	/**
	 * Message codes that carry the send-code outcome from the request callbacks into
	 * resultHandler.
	 */
	private static final int MSG_CODE_RESULT = 200;
	private static final int MSG_CODE_FAILED = 202;


	@BindView(id = R.id.tv_phone)
	private TextView mTvPhone;
	@BindView(id = R.id.edt_security_code)
	private EditText mEdtSecurityCode;
	@BindView(click = true, id = R.id.btn_get_code)
	private TextView mBtnGetCode;

	private CountDownTimer countDownTimer;

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CODE_RESULT:
					try {
						JSONObject js = new JSONObject(msg.obj.toString());
						int code = js.getInt("code");
						boolean isSuccess = js.optBoolean("data");
						// On success the countdown keeps running, so the button stays disabled
						// until it ends.
						if (code == 0 && isSuccess) {

						} else {
							// Code -2 asks the user to log in again and requests a new SMS once
							// that is done; other failures show the server message instead.
							if (code == -2) {
								LoginUtils.showOfflineAlert(activity, js.optString("msg"), new LoginResultListener() {
									@Override
									public void onFinished() {
										sendSmsCode();
									}
								});
							} else {
								ToastUtils.show(activity, js.optString("msg"));
							}
							// Every failure, including unparseable JSON, re-enables the button
							// after resetCodeButton's delay.
							resetCodeButton();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						resetCodeButton();
					}
					break;
				case MSG_CODE_FAILED:
					ToastUtils.show(activity, "获取验证码失败！请稍候重试");
					resetCodeButton();
					break;
			}
			super.handleMessage(msg);
		}
	};

	public static void start(Activity context) {
		LsSimpleBackActivity.start(context, null, SimpleBackPage.SAFE_FORGET);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_safe_forget;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		mTvPhone.setText("您的手机号：" + UserManager.getPhone());
		// Created once and restarted on each send; onDestroy cancels it and sets it to null.
		countDownTimer = new GetIdCodeCountDownTimer(COUNTDOWN_MILLIS, 1000);
		mEdtSecurityCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Validation fires automatically at exactly six characters; shorter text sends
				// nothing.
				if (s.length() == 6) {
					validateSmsCode();
				}
			}
		});
	}

	@Override
	public void onViewClicked(View view) {
		if (view.getId() == mBtnGetCode.getId()) {
			sendSmsCode();
		}
		super.onViewClicked(view);
	}

	private void sendSmsCode() {
		// Started before the request, so the button is disabled at once and a second tap cannot
		// send again during the countdown.
		countDownTimer.start();
		// Both callbacks only post a message, so the outcome is handled on resultHandler's looper
		// rather than inside the callback.
		DataManage.request("/app_employee_sms_code_send", true, (Map) null, (Map) null, new RequestCallBack() {
			@Override
			public void onNext(String response) {
				super.onNext(response);
				Message message = resultHandler.obtainMessage(MSG_CODE_RESULT, response);
				resultHandler.sendMessage(message);
			}

			@Override
			public void logError(String error) {
				super.logError(error);
				Message message = resultHandler.obtainMessage(MSG_CODE_FAILED);
				resultHandler.sendMessage(message);
			}
		});
	}

	private void validateSmsCode() {
		String codeStr = mEdtSecurityCode.getText().toString();
		if (StringUtils.a(codeStr)) {
			ToastUtils.show(activity, "请输入验证码！");
			return;
		}
		hideKeyboard();
		showLoadingDialog();
		Map<String, Object> params = new HashMap<>();
		params.put("sms_code", codeStr);
		DataManage.request("/app_employee_sms_code_validate", true, null, params, new RequestCallBack() {
			@Override
			public void onNext(String response) {
				super.onNext(response);
				try {
					JSONObject js = new JSONObject(response);
					int status = js.getInt("code");
					int result = js.optInt("data");
					// A valid code needs code 0 and data equal to 1. The reset page is opened
					// first, then this page goes back.
					if (status == 0 && result == 1) {
						CodeResetFrament.start(activity, "safe");
						goBack();
					} else {
						// Code -2 asks for re-login and validates the same text again afterwards;
						// the server message is toasted for any failure.
						if (status == -2) {
							LoginUtils.showOfflineAlert(activity, js.optString("msg"), new LoginResultListener() {
								@Override
								public void onFinished() {
									validateSmsCode();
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
				dismissDialog();
			}
		});
	}

	private void resetCodeButton() {
		// Runs 2500 ms later. CountDownTimer.cancel does not call onFinish, so onFinish is called
		// by hand to restore the button's text, background and enabled state. The null check
		// covers a page destroyed during that delay.
		mBtnGetCode.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (countDownTimer == null) {
					return;
				}
				countDownTimer.cancel();
				countDownTimer.onFinish();
			}
		}, 2500);
	}

	private class GetIdCodeCountDownTimer extends CountDownTimer {
		public GetIdCodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left; for example, 45300 ms gives 45.
			mBtnGetCode.setText((millisUntilFinished / 1000) + "s后重新获取");
			mBtnGetCode.setBackgroundResource(R.drawable.bg_deep_gray_conner);
			mBtnGetCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			mBtnGetCode.setText("获取验证码");
			mBtnGetCode.setBackgroundResource(R.drawable.bg_blue_conner);
			mBtnGetCode.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	/**
	 * Closes this page once SafeCodeSetFragment reports that a new safe password was set.
	 */
	@Subscriber(tag = "checkout_success")
	protected void acceptEventBus(AndroidBUSBean busBean) {
		if (busBean.getStatus() == 3) {
			goBack();
		}
	}
}
