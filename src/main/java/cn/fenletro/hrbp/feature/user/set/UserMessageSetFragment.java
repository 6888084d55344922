/*
 * Manages the push notification switch. It loads the server setting into the toggle's selected
 * state and mirrors that state into the RongIM notification quiet hours. A click sends the setting
 * and flips the toggle only after the server accepts. The selected state of mTogglePush is the
 * only copy of the current value kept here.
 */
package cn.fenletro.hrbp.feature.user.set;

import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.PushSet;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class UserMessageSetFragment extends LsBaseSimpleFragment{
    /**
     * Its selected flag stands for push being active; initData and a successful submit are the
     * only places that change it.
     */
    @BindView(id = R.id.tgl_push,click = true)
    private TextView mTogglePush;
    @Override
    protected Entity parseResponse(String json) throws HttpResponseResultException {
        return parsePushSet(json);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_set;
    }

    @Override
    protected void loadData() {
        DataManage.request("/tool_push_settinginfo", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                showNetworkError();
            }
        });
    }

    protected PushSet parsePushSet(String json) throws HttpResponseResultException {
        return Parser.parseObject(new PushSet(), json);
    }

    /**
     * entity holds the PushSet made by parseResponse. Quiet hours are applied right away so RongIM
     * matches the server value.
     */
    @Override
    protected void initData() {
        mTogglePush.setSelected(((PushSet) entity).isActive());
        updateQuietHours(mTogglePush.isSelected());
    }

    @Override
    public void onViewClicked(View v) {
        int id = v.getId();
        if(id == mTogglePush.getId()){
            submitPushSetting();
        }
    }

    /**
     * Sends the current selection as active 1 or 0, then flips the toggle and updates quiet hours
     * only when the code is 0. For any other code the message is shown, and for -2 a login follows
     * that reruns this method with the still unchanged selection. The dialog closes in onFinish
     * whatever the outcome.
     */
    private void submitPushSetting() {
        showLoadingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("active",mTogglePush.isSelected() ? 1 : 0);
        DataManage.request("/tool_push_setting", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(response);
                    if (commonHttpPostResponse.getCode() == 0) {
                        mTogglePush.setSelected(!mTogglePush.isSelected());
                        updateQuietHours(mTogglePush.isSelected());
                    } else {
                        ToastUtils.show(mActivity, commonHttpPostResponse.getMsg());
                        if (commonHttpPostResponse.getCode() == -2)
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    submitPushSetting();
                                }
                            });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    /**
     * When selected, any quiet hours are removed. Otherwise quiet hours start at 00:00:00 and last
     * 23 * 60 + 59 = 1439 minutes, which reaches 23:59 and covers all but the last minute of the
     * day. Both callbacks are empty, so success and failure are ignored.
     */
    private void updateQuietHours(boolean isSelected) {
        if (isSelected){
            RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }else{
            RongIM.getInstance().setNotificationQuietHours("00:00:00", 23 * 60 + 59, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }
}
