/*
 * Shows a security settings screen with a login-password entry, a security-code entry and a tip
 * view whose visibility stands for whether a security code is set. When the view is built it asks
 * the server for that status. Clicks read the tip to pick the set-code or change-code screen.
 * While the fragment is started, a "checkout_success" event with status 3 reloads the status.
 */
package cn.fenletro.hrbp.expect.set.safe;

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
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 功能模块:安全设置
 */
public class UserSafeSetFragment extends LsBaseFragment {

    @BindView(id = R.id.ll_login_set, click = true)
    protected ViewGroup mLlLoginSet;

    @BindView(id = R.id.ll_safe_set, click = true)
    protected ViewGroup mLlSafeSet;

    @BindView(id = R.id.tv_tip, click = true)
    protected TextView mTvTip;


    /**
     * Opens this fragment inside the generic back activity through its SimpleBackPage entry, with
     * no extra arguments.
     */
    public static void startUserSafeSet(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.USER_SAFE_SET);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_safe_set;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        loadSafeStatus();
    }

    private void loadSafeStatus() {
        UserManager.detectSafeCode(new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a reply with code 0 changes the tip; a nonzero code, a failure or
                    // malformed JSON leaves its current visibility.
                    if (json.getInt("code") == 0) {
                        // A missing data field reads as 0 through optInt, so it counts as no code
                        // set and shows the tip.
                        if (json.optInt("data") == 1) {//已经设置安全码
                            mTvTip.setVisibility(View.GONE);
                        } else {//没有设置安全码
                            mTvTip.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                super.onFailure(error_msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mLlLoginSet.getId()) {
            //修改登录密码
            CodeEditFragment.start(mActivity, "login");
        } else if (id == mLlSafeSet.getId()) {
            // Visible means no code yet, so the user first sets one; before the reply arrives, the
            // layout's starting visibility decides.
            if (mTvTip.getVisibility() == View.VISIBLE) {
                SafeCodeSetFragment.start(mActivity);
            } else {
                //修改安全密码
                CodeEditFragment.start(mActivity, "safe");
            }
        }
        super.onClick(v);
    }


    @Override
    public void onStart() {
        // Registering here and unregistering in onStop limits event delivery to the started
        // period.
        EventBus.getDefault().register(this);
        super.onStart();
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "checkout_success")
    protected void acceptEventBus(AndroidBUSBean action) {
        switch (action.getStatus()) {
            // Other statuses are ignored.
            case 3:
                loadSafeStatus();
                break;
        }
    }
}
