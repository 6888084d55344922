/*
 * Shows and edits an employee's attendance push reminders: one before work, one after work, a
 * master switch covering both, and a switch for message notifications. loadData fires two
 * independent requests. The shift reply goes through the base class to parseResponse and bindData,
 * while the push-setting reply sets the message toggle and the RongIM quiet hours directly. Clicks
 * call saveShiftSetting, editShiftTime or saveMsgSetting, and each changes stored times and view
 * states only after the server answers with code 0. A code of -2 leads to LoginUtils.login, which
 * then reruns the same call with the same arguments.
 */
package cn.fenletro.hrbp.expect.set.safe;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.PushSet;
import cn.fenletro.hrbp.bean.sign.SignSet;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class NotificationSetFragment extends LsBaseSimpleFragment {
    /*Type Active: 1: go; 2: after*/
    private static final int TYPE_GO = 1;
    private static final int TYPE_AFTER = 2;

    /**
     * Defaults used when the master switch turns reminders on: "-300" and "60" are keys of
     * goOptions and afterOptions, labelled five minutes before work and one minute after work.
     */
    private static final String DEFAULT_GO_TIME = "-300";
    private static final String DEFAULT_AFTER_TIME = "60";
    /**
     * Key shared by both option maps meaning the reminder is off; selectedGoTime and
     * selectedAfterTime hold it whenever that reminder has no saved setting.
     */
    private static final String OFF_VALUE = "-1";

    @BindView(id = R.id.toggle_sign, click = true)
    protected TextView mToggleSign;

    @BindView(id = R.id.ll_go, click = true)
    protected ViewGroup mLlGo;

    @BindView(id = R.id.tv_go)
    protected TextView mTvGo;

    @BindView(id = R.id.ll_after, click = true)
    protected ViewGroup mLlAfter;

    @BindView(id = R.id.tv_after)
    protected TextView mTvAfter;

    @BindView(id = R.id.toggle_msg, click = true)
    protected TextView mToggleMsg;

    /**
     * Read from UserManager in initView and sent as "employee_id" with the shift load and every
     * shift save or edit.
     */
    private int employeeId;
    /**
     * Currently saved time keys. The picker's choice is compared with them to decide between
     * deleting, creating or editing a reminder, and they change only on a successful reply.
     */
    private String selectedGoTime;
    private String selectedAfterTime;


    /**
     * Picker options keyed by the offset string sent to the server; the labels pair negative
     * values with minutes before work, e.g. "-600" is ten minutes before. LinkedHashMap keeps this
     * insertion order when iterated, with the off entry first.
     */
    private LinkedHashMap<String, String> goOptions = new LinkedHashMap<String, String>() {{
        put(OFF_VALUE, "关闭提醒");
        put("-60", "上班前1分钟");
        put("-300", "上班前5分钟");
        put("-600", "上班前10分钟");
        put("-900", "上班前15分钟");
    }};

    /**
     * Same layout as goOptions with positive offsets after work, e.g. "300" is labelled five
     * minutes after work.
     */
    private LinkedHashMap<String, String> afterOptions = new LinkedHashMap<String, String>() {{
        put(OFF_VALUE, "关闭提醒");
        put("60", "下班后1分钟");
        put("300", "下班后5分钟");
        put("600", "下班后10分钟");
        put("900", "下班后15分钟");
    }};


    @Override
    protected Entity parseResponse(String result) throws HttpResponseResultException {
        return parseSignSet(result);
    }

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_NOTIFICATION_SET);
    }

    @Override
    protected void initView() {
        // Both reminders start as off with unselected rows before any data arrives, so a failed or
        // empty load shows everything off.
        selectedGoTime = OFF_VALUE;
        mTvGo.setText(goOptions.get(selectedGoTime));
        setTypeSelected(TYPE_GO, false);

        selectedAfterTime = OFF_VALUE;
        mTvAfter.setText(afterOptions.get(selectedAfterTime));
        setTypeSelected(TYPE_AFTER, false);

        mToggleSign.setSelected(false);

        // Must be set before any request, because loadData and every shift save send it.
        employeeId = UserManager.getEmployeeId2();

        super.initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_notification_set;
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", employeeId);

        // This reply is not parsed here; it goes to the inherited onRequestSuccess and
        // onRequestFailure.
        DataManage.request("/tool_push_shift_info", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                onRequestSuccess(result);
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                onRequestFailure();
            }
        });

        // The push-setting request runs alongside the shift request, and neither waits for the
        // other.
        loadPushSettings();
    }

    private void loadPushSettings() {
        DataManage.request("/tool_push_settinginfo", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    // isActive sets the message toggle, and applyQuietHours follows it: true
                    // removes quiet hours, false mutes the whole day.
                    PushSet mSet = Parser.parseObject(new PushSet(), result);
                    mToggleMsg.setSelected(mSet.isActive());
                    applyQuietHours(mToggleMsg.isSelected());
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                    // On -2 a login runs and then this load repeats; other parse errors are only
                    // logged, and the toggle keeps its current state.
                    if (e.getErrorCode() == -2) {
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                loadPushSettings();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
            }
        });
    }

    protected SignSet parseSignSet(String result) throws HttpResponseResultException {
        return Parser.parseObject(new SignSet(), result);
    }

    @Override
    protected void bindData() {
        // Each entry turns the master switch on and fills the matching row. For example, {type 1,
        // time -600} sets selectedGoTime to "-600" and shows its ten-minutes label. A time that is
        // not a key gets a null label, and an entry of another type changes neither row. An empty
        // list leaves the off state from initView.
        List<SignSet.Set> mSets = ((SignSet) entity).getSetList();
        for (int i = 0; i < mSets.size(); i++) {
            SignSet.Set mSet = mSets.get(i);
            mToggleSign.setSelected(true);

            switch (mSet.type) {
                case TYPE_GO:
                    selectedGoTime = String.valueOf(mSet.time);
                    mTvGo.setText(goOptions.get(selectedGoTime));
                    break;
                case TYPE_AFTER:
                    selectedAfterTime = String.valueOf(mSet.time);
                    mTvAfter.setText(afterOptions.get(selectedAfterTime));
                    break;
            }
            setTypeSelected(mSet.type, true);
        }

        // Whatever the loop set, the master switch ends up on only if at least one row is
        // selected, so it stays off when the list is empty.
        updateSignToggle();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == mToggleSign.getId()) {
            // Sends two separate requests. Turning on creates both reminders with the defaults,
            // turning off deletes both, and each request updates its own row when it succeeds.
            final boolean isActive = !mToggleSign.isSelected();
            saveShiftSetting(TYPE_GO, isActive, isActive ? DEFAULT_GO_TIME : OFF_VALUE);
            saveShiftSetting(TYPE_AFTER, isActive, isActive ? DEFAULT_AFTER_TIME : OFF_VALUE);

        } else if (id == mLlGo.getId()) {
            SelectPopWin.showPicker(mActivity, goOptions, selectedGoTime, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String value) {
                    // Picking the current value does nothing. Off deletes the reminder, a time
                    // while off creates it, and one time to another edits it; e.g. "-300" to
                    // "-900" calls editShiftTime.
                    if (!selectedGoTime.equals(value)) {
                        if (OFF_VALUE.equals(value)) { //close shift setting
                            saveShiftSetting(TYPE_GO, false, OFF_VALUE);
                        } else {
                            if (OFF_VALUE.equals(selectedGoTime)) { //open shift setting
                                saveShiftSetting(TYPE_GO, true, value);
                            } else { //edit shift
                                editShiftTime(TYPE_GO, value);
                            }
                        }
                    }
                }
            });

        } else if (id == mLlAfter.getId()) {
            SelectPopWin.showPicker(mActivity, afterOptions, selectedAfterTime, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String value) {
                    // Same three-way choice as the before-work picker, applied to the after-work
                    // reminder.
                    if (!selectedAfterTime.equals(value)) {
                        if (OFF_VALUE.equals(value)) {
                            saveShiftSetting(TYPE_AFTER, false, OFF_VALUE);
                        } else {
                            if (OFF_VALUE.equals(selectedAfterTime)) { //open shift setting
                                saveShiftSetting(TYPE_AFTER, true, value);
                            } else { //edit shift
                                editShiftTime(TYPE_AFTER, value);
                            }
                        }
                    }
                }
            });

        } else if (id == mToggleMsg.getId()) {
            // Turning message notifications off must be confirmed in an action sheet; turning them
            // on saves at once.
            if(mToggleMsg.isSelected()) {
                new ActionSheetDialog(mActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .setTitle("关闭后，手机将不再接收新消息的通知")
                        .addSheetItem("确认关闭", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                saveMsgSetting();
                            }
                        }).show();
            } else {
                saveMsgSetting();
            }

        }
        // Runs after the handling above, for every click.
        super.onClick(v);
    }


    private void updateSignToggle() {
        // Derived from the rows' selected state, which only setTypeSelected changes, not from the
        // stored times.
        final boolean needOpen = mLlGo.isSelected() || mLlAfter.isSelected();
        mToggleSign.setSelected(needOpen);
    }

    /*change view state*/
    private void setTypeSelected(int type, boolean isSelected) {
        // Both branches set the same text colour, and only the row's selected state follows
        // isSelected; other types change nothing.
        final Resources res = AppContext.getInstance().getResources();

        switch (type) {
            case TYPE_GO:
                mTvGo.setTextColor(res.getColor(R.color.color_8));
                mLlGo.setSelected(isSelected);
                break;

            case TYPE_AFTER:
                mTvAfter.setTextColor(res.getColor(R.color.color_8));
                mLlAfter.setSelected(isSelected);
                break;
        }
    }

    /*Save shift setting*/
    private void saveShiftSetting(final int type, final boolean isOpen, final String time) {
        showLoadingDialog();

        // Opening posts to the setting endpoint with "time" added; closing posts to the delete
        // endpoint with only employee and type.
        final String api = isOpen ? "/tool_push_shift_setting" : "/tool_push_shift_del";
        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", employeeId);
        params.put("type", type);
        if (isOpen) {
            switch (type) {
                case TYPE_GO:
                    params.put("time", time);
                    break;
                case TYPE_AFTER:
                    params.put("time", time);
                    break;
            }
        }

        DataManage.request(api, true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);

                    // On code 0 the stored time and label take the passed time (OFF_VALUE when
                    // closing), then the row state and master switch follow. Other codes show the
                    // server message and keep the old state.
                    if (response.getCode() == 0) {
                        switch (type) {
                            case TYPE_GO:
                                selectedGoTime = time;
                                mTvGo.setText(goOptions.get(selectedGoTime));
                                break;
                            case TYPE_AFTER:
                                selectedAfterTime = time;
                                mTvAfter.setText(afterOptions.get(selectedAfterTime));
                                break;
                        }

                        setTypeSelected(type, isOpen);
                        updateSignToggle();

                    } else {
                        ToastUtils.show(mActivity, response.getMsg());
                        if (response.getCode() == -2) {
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    // Retries with the same type, flag and time once login
                                    // succeeds.
                                    saveShiftSetting(type, isOpen, time);
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog shown at the start of this call, whether the request
                // succeeded or failed.
                dismissDialog();
            }
        });
    }

    /*edit shift time*/
    private void editShiftTime(final int type, final String time) {
        showLoadingDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", employeeId);
        params.put("type", type);
        // The new time is always sent, and the row keeps its selected state because the reminder
        // stays on.
        params.put("time", time);

        DataManage.request("/tool_push_shift_edit", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);

                    // On code 0 only the stored time and label change; other codes show the
                    // message and, on -2, log in and retry.
                    if (response.getCode() == 0) {
                        switch (type) {
                            case TYPE_GO:
                                selectedGoTime = time;
                                mTvGo.setText(goOptions.get(selectedGoTime));
                                break;
                            case TYPE_AFTER:
                                selectedAfterTime = time;
                                mTvAfter.setText(afterOptions.get(selectedAfterTime));
                                break;
                        }

                    } else {
                        ToastUtils.show(mActivity, response.getMsg());
                        if (response.getCode() == -2) {
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    editShiftTime(type, time);
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    /*save message setting*/
    private void saveMsgSetting() {
        showLoadingDialog();

        Map<String, Object> params = new HashMap<>();
        // Sends the toggle's current state as 1 or 0 and flips the toggle only when the reply has
        // code 0; any other reply leaves it unchanged.
        params.put("active", mToggleMsg.isSelected() ? 1 : 0);

        DataManage.request("/tool_push_setting", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    if (response.getCode() == 0) {
                        mToggleMsg.setSelected(!mToggleMsg.isSelected());
                        // After a successful save, quiet hours follow the new toggle state.
                        applyQuietHours(mToggleMsg.isSelected());

                    } else {
                        ToastUtils.show(mActivity, response.getMsg());
                        if (response.getCode() == -2) {
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    saveMsgSetting();
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    /**
     * 设置 push 勿扰规则
     * @param muted 是否开启提醒
     */
    private void applyQuietHours(boolean muted) {
        // When true, quiet hours are removed. When false, quiet hours start at 00:00:00 and last
        // 23 * 60 + 59 = 1439 minutes, which covers the day up to 23:59. Both callbacks ignore the
        // outcome.
        if (muted) { //开启提醒
            RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        } else { //关闭提醒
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
