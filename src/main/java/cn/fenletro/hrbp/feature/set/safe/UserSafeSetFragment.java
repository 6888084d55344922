/*
 * Shows the security settings page and decides, from a server check, whether the safe-password
 * entry creates a new password or edits an existing one. loadSafeStatus hides the tip when a safe
 * password exists and shows it otherwise. A click on the safe entry reads that visibility to pick
 * SafeCodeSetFragment or CodeEditFragment. The check runs again when a "checkout_success" event
 * with status 3 arrives after a password is set.
 */
package cn.fenletro.hrbp.feature.set.safe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.Subscriber;

public class UserSafeSetFragment extends LsBaseFragment {
	@BindView(click = true, id = R.id.ll_safe_set)
	protected ViewGroup mLlSafeSet;
	@BindView(click = true, id = R.id.ll_login_set)
	protected ViewGroup mLlLoginSet;
	@BindView(click = true, id = R.id.tv_tip)
	protected TextView mTvTip;

	public static void start(Activity context) {
		LsSimpleBackActivity.start(context, null, SimpleBackPage.USER_SAFE_SET);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_safe_set;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		loadSafeStatus();
	}

	private void loadSafeStatus() {
		UserManager.detectSafeCode(new RequestCallBack() {
			@Override
			public void onNext(String response) {
				super.onNext(response);
				try {
					JSONObject js = new JSONObject(response);
					int code = js.getInt("code");
					// Any other code, or unparseable JSON, leaves the tip's visibility as it was.
					if (code == 0) {
						int exists = js.optInt("data");
						if (exists == 1) {
							mTvTip.setVisibility(View.GONE);
						} else {
							mTvTip.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void logError(String error) {
				super.logError(error);
			}
		});
	}

	@Override
	public void onViewClicked(View view) {
		int i = view.getId();
		if (i == mLlLoginSet.getId()) {
			// Editing the login password does not depend on the safe-password status.
			CodeEditFragment.start(activity, "login");
		} else if (i == mLlSafeSet.getId()) {
			// The tip's visibility is the only record of the status; before the response arrives,
			// it is whatever the layout set.
			if (mTvTip.getVisibility() == View.VISIBLE) {
				SafeCodeSetFragment.start(activity);
			} else {
				CodeEditFragment.start(activity, "safe");
			}
		}
		super.onViewClicked(view);
	}

	@Subscriber(tag = "checkout_success")
	protected void acceptEventBus(AndroidBUSBean busBean) {
		if (busBean.getStatus() == 3) {
			loadSafeStatus();
		}
	}
}
