/*
 * Edits the user's email. The title bar's right-hand text submits the field, which is checked with
 * Utils.isEmail and sent as the "email" parameter to /app_employee_info_update. A response code of
 * 0 sets result 1006 on the host activity and closes the page. Code -2 starts a login, and a
 * successful login submits the same field again. The page is opened for result with request code
 * 106, so the caller can react to the 1006 result.
 */
package cn.fenletro.hrbp.expect.set.info;

import android.support.v4.app.Fragment;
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
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class EmailEditFragment
		extends
		LsBaseFragment {

	@BindView(
			id = R.id.edt_email)
	private EditText mEdtEmail;

	/**
	 * Opens this page inside LsSimpleBackActivity for result, so the calling fragment gets request
	 * code 106 in its onActivityResult.
	 */
	public static void start(
			Fragment fragment) {
		LsSimpleBackActivity.startForResult(
				fragment,
				null,
				SimpleBackPage.USER_EMAIL_EDIT,
				106);
	}

	@Override
	protected int getLayoutId() {

		return R.layout.fragment_email_edit;
	}

	@Override
	protected void initView(
			View view) {
		super.initView(view);
		getTitleBar().setRightText(
				"完成");
	}

	@Override
	public void onClick(
			View v) {
		int id = v.getId();
		// Only the title bar's right text submits; super.onClick still runs for every click, this
		// one included.
		if (id == getTitleBar().getRightTextId()) {
			submitEmail();
		}
		super.onClick(
				v);
	}

	private void submitEmail() {
		String email = mEdtEmail
				.getText()
				.toString();
		// An empty field does nothing: no toast and no request.
		if (!TextUtils.isEmpty(
				email)) {
			// A non-empty but malformed address stops here with a toast, before the loading dialog
			// is shown.
			if (!Utils.isEmail(
					email)) {
				ToastUtils.show(
						mActivity,
						"邮箱格式不正确，请确认后重试。");
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(
					"email",
					email);
			showLoadingDialog();
			DataManage.request(
					"/app_employee_info_update",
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
											"修改成功!");
									mActivity.setResult(
											1006);
									finish();
								} else {
									// Code -2 retries through login, yet the server message below
									// is shown for every non-zero code, -2 included.
									if (response.getCode() == -2) {
										LoginUtils.login(
												mActivity,
												new LoginResultListener() {
													@Override
													public void onLoginSuccess() {
														submitEmail();
													}
												});
									}
									ToastUtils.show(
											mActivity,
											response.getMsg()
													.toString());
								}
							} catch (JSONException e) {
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
