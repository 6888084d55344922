/*
 * Asks for the current password before a phone number change, sending it as "password" to
 * /change_phone_login when the title bar's right text is tapped. Code 0 opens PhoneChangeFragment
 * for result, code -2 starts a login that resends the password on success, and any other code
 * shows the server message. When PhoneChangeFragment is left with result 1017, which its back
 * handler sets, the password field is cleared.
 */
package cn.fenletro.hrbp.expect.set.info;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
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

public class IdentityVerificationFragment
		extends
		LsBaseFragment {

	@BindView(
			id = R.id.edt_password)
	private EditText mEdtPassWord;

	/**
	 * Started without a result, unlike the email and phone pages, so the opener gets nothing back.
	 */
	public static void start(
			Activity activity) {
		LsSimpleBackActivity.start(
				activity,
				null,
				SimpleBackPage.USER_IDENTITY_VERIFICATION);
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_identity_verification;
	}

	@Override
	protected void initView(
			View view) {
		super.initView(view);
		getTitleBar().setRightText(
				"下一步");
	}

	@Override
	public void onClick(
			View v) {
		int id = v.getId();
		// Submission runs first; super.onClick still receives every click afterwards.
		if (id == getTitleBar().getRightTextId()) {
			submitPassword();
		}
		super.onClick(
				v);
	}

	@Override
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		// 从更换手机号页面返回时清空密码
		if (resultCode == 1017) {
			mEdtPassWord.setText(
					"");
		}
		super.onActivityResult(
				requestCode,
				resultCode,
				data);
	}

	private void submitPassword() {
		String pw = mEdtPassWord
				.getText()
				.toString();
		// An empty password sends nothing and shows no message.
		if (!TextUtils.isEmpty(
				pw)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(
					"password",
					pw);
			hideKeyboard();
			showLoadingDialog();
			DataManage.request(
					"/change_phone_login",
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
									// Passing this fragment makes the phone change page report
									// back to this fragment's onActivityResult, with request code
									// 117.
									PhoneChangeFragment.start(
											IdentityVerificationFragment.this);
								} else if (response.getCode() == -2) {
									LoginUtils.login(
											mActivity,
											new LoginResultListener() {
												@Override
												public void onLoginSuccess() {
													submitPassword();
												}
											});
								} else {
									ToastUtils.show(
											mActivity,
											response.getMsg());
								}
							} catch (JSONException e) {
								// A response that cannot be parsed shows a generic data error
								// instead of a server message.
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
							// The loading dialog opened before the request is dismissed here, not
							// in onSuccess.
							dismissDialog();
						}
					});
		}
	}
}
