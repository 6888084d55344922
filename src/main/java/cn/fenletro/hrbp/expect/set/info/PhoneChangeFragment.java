/*
 * Changes the account phone number in two steps that share one countdown timer. sendSmsCode
 * validates the new number and posts it to /change_phone_sms, starting a 60-second countdown that
 * disables the code button; a rejected or failed request restores the button 2.5 seconds later
 * through resetCodeButton. submitPhoneChange validates the number again together with the SMS code
 * and posts both to /change_phone. On code 0 the stored token is invalidated and forceLogout sends
 * the user to the login page. Leaving with the back key sets result 1017 for the opener.
 */
package cn.fenletro.hrbp.expect.set.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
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
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.StringUtils;

public class PhoneChangeFragment
		extends
		LsBaseFragment {

	@BindView(
			id = R.id.tv_phone_old)
	private TextView mTvPhoneOld;

	@BindView(
			id = R.id.edt_phone_new)
	private EditText mEdtPhoneNew;

	@BindView(
			id = R.id.edt_security_code)
	private EditText mEdtSecurityCode;

	/**
	 * click = true routes taps on this view to onClick, where its id selects sendSmsCode.
	 */
	@BindView(
			click = true,
			id = R.id.btn_get_code)
	private TextView mBtnGetCode;
	
	/** 60秒倒计时 */
	private static final int COUNTDOWN_MILLIS = 60 * 1000;
	/** 获取验证码倒计时 */
	private CountDownTimer countDownTimer;
	/**
	 * Drives the code button's look: each tick shows the remaining seconds and keeps the button
	 * disabled, and onFinish restores the enabled blue button. resetCodeButton calls onFinish
	 * itself because CountDownTimer.cancel does not invoke it.
	 */
	private class GetIdCodeCountDownTimer
			extends
			CountDownTimer {
		/**
		 * CountDownTimer的构造函数，参数分别是总的倒计时时间和间隔时间，即倒计时时间完成后会调用onFinish方法和每次间隔时间后会调用onTick方法
		 * @param millisInFuture 总的倒计时时间
		 * @param countDownInterval 间隔时间
		 */
		public GetIdCodeCountDownTimer(
				long millisInFuture,
				long countDownInterval) {
			super(
					millisInFuture,
					countDownInterval);
		}

		@Override
		public void onTick(
				long millisUntilFinished) {
			// Integer division truncates: the first tick, at about 60,000 ms left, reads 60s, and
			// 59,400 ms reads 59s.
			mBtnGetCode.setText(
					(millisUntilFinished / 1000)
							+ "s后重新获取");
			mBtnGetCode.setBackgroundResource(
					R.drawable.bg_deep_gray_conner);
			mBtnGetCode.setEnabled(
					false);
		}

		@Override
		public void onFinish() {
			mBtnGetCode.setText(
					"获取验证码");
			mBtnGetCode.setBackgroundResource(
					R.drawable.bg_blue_conner);
			mBtnGetCode.setEnabled(
					true);
		}
	}

	/**
	 * Opens the page for result with request code 117; the opener receives result 1017 when the
	 * user backs out.
	 */
	public static void start(
			Fragment fragment) {
		LsSimpleBackActivity.startForResult(
				fragment,
				null,
				SimpleBackPage.USER_PHONE_CHANGE,
				117);
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_phone_change;
	}

	@Override
	protected void initView(
			View view) {
		super.initView(view);
		getTitleBar().setRightText(
				"完成");
		// Shows the number stored by UserManager, the same value that sendSmsCode and
		// submitPhoneChange compare the new number against.
		mTvPhoneOld.setText(
				"您的手机号："
						+ UserManager.getPhone());
		// 创建验证码倒计时
		countDownTimer = new GetIdCodeCountDownTimer(
				COUNTDOWN_MILLIS,
				1000);
	}

	@Override
	public void onClick(
			View v) {
		int id = v.getId();
		if (id == getTitleBar().getRightTextId()) {
			submitPhoneChange();
		} else if (id == mBtnGetCode.getId()) {
			sendSmsCode();
		}
		super.onClick(
				v);
	}

	@Override
	public boolean onBackPressed() {
		// Recorded before delegating to super, so the 1017 result is already set;
		// IdentityVerificationFragment clears its password field when it receives 1017.
		mActivity.setResult(
				1017);
		return super.onBackPressed();
	}

	private void sendSmsCode() {
		final String phone = mEdtPhoneNew
				.getText()
				.toString();
		if (StringUtils.a(phone)) {
			ToastUtils.show(
					mActivity,
					"手机号不能为空");
		} else if (phone.length() < 11) {
			ToastUtils.show(
					mActivity,
					"手机号不满足11位，请确认后重试");
		} else if (phone.equals(
				UserManager.getPhone())) {
			ToastUtils.show(
					mActivity,
					"新手机号与原手机号相同，请重新输入");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(
					"phone",
					phone);
			hideKeyboard();
			// The countdown starts before the request, so the button is disabled at once; each
			// unsuccessful path below calls resetCodeButton to re-enable it.
			countDownTimer.start();
			DataManage.request(
					"/change_phone_sms",
					true,
					null,
					map,
					new RequestCallBack() {
						@Override
						public void onSuccess(
								String data) {
							super.onSuccess(
									data);
							try {
								CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
								if (response.getCode() == 0) {
									ToastUtils.show(
											mActivity,
											response.getMsg());
								} else {
									// The reset also runs for code -2, before the login whose
									// success calls sendSmsCode again and restarts the countdown.
									resetCodeButton();
									if (response.getCode() == -2) {
										LoginUtils.login(
												mActivity,
												new LoginResultListener() {
													@Override
													public void onLoginSuccess() {
														sendSmsCode();
													}
												});
									} else {
										ToastUtils.show(
												mActivity,
												response.getMsg());
									}
								}
							} catch (JSONException e) {
								ToastUtils.show(
										mActivity,
										"服务器返回数据错误");
								resetCodeButton();
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(
								String message) {
							super.onFailure(
									message);
							resetCodeButton();
						}
					});
		}
	}

	private void submitPhoneChange() {
		final String phone = mEdtPhoneNew
				.getText()
				.toString();
		if (StringUtils.a(phone)) {
			ToastUtils.show(
					mActivity,
					"手机号不能为空");
		} else if (StringUtils.a(phone)) {
			ToastUtils.show(
					mActivity,
					"手机号不能为空");
		} else if (phone.length() < 11) {
			// Repeats sendSmsCode's length and same-number checks, since the field may have been
			// edited after the code was requested.
			ToastUtils.show(
					mActivity,
					"手机号不满足11位，请确认后重试");
		} else if (phone.equals(
				UserManager.getPhone())) {
			ToastUtils.show(
					mActivity,
					"新手机号与原手机号相同，请重新输入");
		} else {
			String code = mEdtSecurityCode
					.getText()
					.toString();
			// The SMS code is only checked once the number has passed every check above.
			if (StringUtils.a(code)) {
				ToastUtils.show(
						mActivity,
						"验证码不能为空");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(
						"phone",
						phone);
				map.put(
						"sms_code",
						code);
				hideKeyboard();
				showLoadingDialog();
				DataManage.request(
						"/change_phone",
						true,
						null,
						map,
						new RequestCallBack() {
							@Override
							public void onSuccess(
									String data) {
								super.onSuccess(
										data);
								try {
									CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
									if (response.getCode() == 0) {
										// Captured as final so the logout callback, which runs
										// after invalidation, can show the server's success text.
										final String msg = response.getMsg();
										// forceLogout is reached only from this invalidation
										// callback, after the local token has been invalidated.
										UserToken tmpToken = UserToken.getLocalStoredToken();
										tmpToken.invalidate(
												new UserToken.excuteLoginOut() {
													@Override
													public void isLoginOut() {
														forceLogout(
																msg);
													}
												});
									} else if (response.getCode() == -2) {
										LoginUtils.login(
												mActivity,
												new LoginResultListener() {
													@Override
													public void onLoginSuccess() {
														submitPhoneChange();
													}
												});
									} else {
										ToastUtils.show(
												mActivity,
												response.getMsg());
									}
								} catch (JSONException e) {
									ToastUtils.show(
											mActivity,
											"服务器返回数据错误");
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(
									String message) {
								super.onFailure(
										message);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								dismissDialog();
							}
						});
			}
		}
	}

	/**
	 * Has two paths chosen by StringUtils.a(message). One opens the login page at once. The other
	 * first shows the message in a dialog that cannot be cancelled and opens the login page from
	 * its OK button. Both run KJActivityStack.a().e() before starting the login page.
	 */
	private void forceLogout(
			String message) {
		if (StringUtils.a(message)) {
			KJActivityStack.a().e();
			LsSimpleBackActivity.start(
					mActivity,
					null,
					SimpleBackPage.USER_LOGIN);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mActivity);
			builder.setTitle(
					"提示");
			builder.setMessage(
					message);
			builder.setCancelable(
					false);
			builder.setPositiveButton(
					"确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							KJActivityStack.a().e();
							LsSimpleBackActivity
									.start(
											mActivity,
											null,
											SimpleBackPage.USER_LOGIN);
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Restores the button 2,500 ms after a failed send: cancel stops further ticks, and the direct
	 * onFinish call puts back the label, the blue background and the enabled state.
	 */
	private void resetCodeButton() {
		mBtnGetCode.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// Covers a delayed runnable that fires after onDestroy has already cleared
						// the timer.
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer.onFinish();// 修改布局
						}
					}
				},
				2500);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops ticks from touching the button after destroy, and nulling lets a
		// still-pending resetCodeButton runnable skip its work.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}
}
