/*
 * Lets the user manage two shift reminders (before work and after work), a master sign-reminder
 * switch and a message-notification switch, all stored on the server. initData sets both rows to
 * the off value and then calls super.initData. loadData fetches the shift reminders, which
 * showData reads as a SignSet, and separately loads the notification switch. Each click picks a
 * create, delete or edit request by comparing the picked value with the current one. Once loaded,
 * the row times, labels and switches change only inside request success callbacks, and a -2 reply
 * shows the offline alert and repeats the call after login.
 */
package cn.fenletro.hrbp.feature.set.safe;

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
import cn.fenletro.hrbp.bean.sign.SignSet;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.im.DemoModel;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 通知设置 [无、上班前1、5、10、15分钟、下班后1、5、10、15分钟]
 */
public class NotificationSetFragment extends LsBaseSimpleFragment {
    /**
     * Row type codes, sent as the type parameter and matched against SignSet.Set.type in showData.
     */
    private static final int TYPE_BEFORE_WORK = 1;
    private static final int TYPE_AFTER_WORK = 2;
    /**
     * Key meaning no reminder. Rows start on it, and picking it sends a delete instead of a save.
     */
    private static final String TIME_OFF = "-1";
    /**
     * Values used when the master sign switch is turned on: -300 is the key of the
     * five-minutes-before-work option and 60 the key of the one-minute-after-work option.
     */
    private static final String DEFAULT_BEFORE_TIME = "-300";
    private static final String DEFAULT_AFTER_TIME = "60";

    @BindView(id = R.id.ll_go, click = true)
    protected ViewGroup mLlGo;
    @BindView(id = R.id.ll_after, click = true)
    protected ViewGroup mLlAfter;
    @BindView(id = R.id.tv_go)
    protected TextView mTvGo;
    @BindView(id = R.id.tv_after)
    protected TextView mTvAfter;
    @BindView(id = R.id.toggle_msg, click = true)
    protected TextView mToggleMsg;
    @BindView(id = R.id.toggle_sign, click = true)
    protected TextView mToggleSign;

    private int employeeId;
    /**
     * Current server value for each row, used as the preselected picker value and compared with
     * the picked one to choose the request.
     */
    private String beforeTime;
    private String afterTime;
    private DemoModel imModel;

    /**
     * Picker choices, keyed by the value sent to the server and mapped to the shown label, kept in
     * insertion order. Before-work keys are negative and after-work keys positive, e.g. -600 is
     * the ten-minutes-before option.
     */
    private LinkedHashMap<String, String> beforeOptions = new LinkedHashMap<String, String>() {{
        put(TIME_OFF, "关闭提醒");
        put("-60", "上班前1分钟");
        put("-300", "上班前5分钟");
        put("-600", "上班前10分钟");
        put("-900", "上班前15分钟");
    }};
    private LinkedHashMap<String, String> afterOptions = new LinkedHashMap<String, String>() {{
        put(TIME_OFF, "关闭提醒");
        put("60", "下班后1分钟");
        put("300", "下班后5分钟");
        put("600", "下班后10分钟");
        put("900", "下班后15分钟");
    }};

    /**
     * showData casts entity to SignSet, so shift-info responses must parse into one here.
     */
    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseSignSet(s);
    }

    public static void openPage(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_NOTIFICATION_SET);
    }

    @Override
    protected void initData() {

        //default
        beforeTime = TIME_OFF;
        // Both rows show the off label and are unselected until the server answers, so a failed
        // load leaves everything off.
        mTvGo.setText(beforeOptions.get(beforeTime));
        setRowSelected(TYPE_BEFORE_WORK, false);
        afterTime = TIME_OFF;
        mTvAfter.setText(afterOptions.get(afterTime));
        setRowSelected(TYPE_AFTER_WORK, false);
        mToggleSign.setSelected(false);

        // The employee id is sent with every shift request. super.initData is called last, so the
        // defaults and ids are in place before the base class continues.
        employeeId = UserManager.getEmployeeId2();
        imModel = DemoHelper.getInstance().getModel();
        super.initData();
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", employeeId);
        // Shift info goes through handleResponse, and a transport error shows the network error
        // view. The notification switch is requested alongside it and does not wait for this
        // result.
        DataManage.request("/tool_push_shift_info", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                handleResponse(s);
            }

            @Override
            public void logError(String s) {
                super.logError(s);
                showNetworkError();
            }
        });

        loadDisturbSetting();
    }

    private void loadDisturbSetting() {
        // Loads the notification switch with no parameters. On code 0 the returned string sets the
        // switch, and the same state is copied into the IM model so in-app message notification
        // matches the server.
        DataManage.request("/tools_push_disturb_show", true, (Map) null, null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse data = Parser.parseCommonHttpPostResponse(s);
                    int code = data.getCode();
                    if (code == 0) {
                        String enabled = (String) data.getData();
                        mToggleMsg.setSelected(StringUtils.a((Object) enabled) == 1);
                        setImNotifyEnabled(mToggleMsg.isSelected());
                    } else if (code == -2) {
                        // Code -2 means the session is offline. Once the login alert finishes,
                        // this same load runs again.
                        LoginUtils.showOfflineAlert(activity, data.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                loadDisturbSetting();
                            }
                        });
                    } else {
                        ToastUtils.show(activity, data.getMsg());
                    }
                } catch (JSONException e) {
                    // An unparseable reply shows a generic error toast and leaves the switch
                    // unchanged.
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String s) {
                super.logError(s);
            }
        });
    }

    protected SignSet parseSignSet(String s) throws HttpResponseResultException {
        return Parser.parseObject(new SignSet(), s);
    }

    @Override
    protected void showData() {
        // Each returned entry is an active reminder: its time becomes the row value and label, and
        // its row is marked selected. Rows missing from the list keep their off defaults. A time
        // that is not an option key gives a null label. The master switch ends up computed from
        // the row flags by updateSignToggle, so an empty list leaves it off.
        List<SignSet.Set> shiftIter = ((SignSet) entity).getSetList();
        for (int i = 0; i < shiftIter.size(); i++) {
            SignSet.Set shift = shiftIter.get(i);
            mToggleSign.setSelected(true);
            switch (shift.type) {
                case TYPE_BEFORE_WORK:
                    // String.valueOf turns the number into a map key, e.g. -300 becomes "-300".
                    beforeTime = String.valueOf(shift.time);
                    mTvGo.setText(beforeOptions.get(beforeTime));
                    break;
                case TYPE_AFTER_WORK:
                    afterTime = String.valueOf(shift.time);
                    mTvAfter.setText(afterOptions.get(afterTime));
                    break;
            }
            setRowSelected(shift.type, true);
        }
        updateSignToggle();
    }

    @Override
    public void onViewClicked(View v) {
        int vid = v.getId();
        if (vid == mToggleSign.getId()) {
            // The master switch drives both rows together. Turning it on saves -300 before work
            // and 60 after work; turning it off deletes both. The two requests complete
            // independently, and the switch reflects whichever rows actually succeed.
            final boolean isOpen = !mToggleSign.isSelected();
            saveShiftTime(TYPE_BEFORE_WORK, isOpen, isOpen ? DEFAULT_BEFORE_TIME : TIME_OFF);
            saveShiftTime(TYPE_AFTER_WORK, isOpen, isOpen ? DEFAULT_AFTER_TIME : TIME_OFF);
        } else if (vid == mLlGo.getId()) {
            SelectPopWin.showPicker(activity, beforeOptions, beforeTime, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String seletedValue) {
                    // Picking the current value does nothing, picking off deletes, going from off
                    // to a time creates, and changing one time to another edits. E.g. current -300
                    // and pick -900 calls editShiftTime, while current -1 and pick -60 calls
                    // saveShiftTime with isOpen true.
                    if (beforeTime.equals(seletedValue)) return;
                    if (TIME_OFF.equals(seletedValue)) {
                        saveShiftTime(TYPE_BEFORE_WORK, false, TIME_OFF);
                    } else if (TIME_OFF.equals(beforeTime)) {
                        saveShiftTime(TYPE_BEFORE_WORK, true, seletedValue);
                    } else {
                        editShiftTime(TYPE_BEFORE_WORK, seletedValue);
                    }
                }
            });
        } else if (vid == mLlAfter.getId()) {
            SelectPopWin.showPicker(activity, afterOptions, afterTime, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String seletedValue) {
                    // Same three-way choice as the before-work picker, applied to the after-work
                    // row.
                    if (afterTime.equals(seletedValue)) return;
                    if (TIME_OFF.equals(seletedValue)) {
                        saveShiftTime(TYPE_AFTER_WORK, false, TIME_OFF);
                    } else if (TIME_OFF.equals(afterTime)) {
                        saveShiftTime(TYPE_AFTER_WORK, true, seletedValue);
                    } else {
                        editShiftTime(TYPE_AFTER_WORK, seletedValue);
                    }
                }
            });
        } else if (vid == mToggleMsg.getId()) {
            toggleDisturb();
        }
        super.onViewClicked(v);
    }

    /**
     * The master switch is derived, not stored: it is on when either row is selected.
     */
    private void updateSignToggle() {
        mToggleSign.setSelected((mLlGo.isSelected() || mLlAfter.isSelected()));
    }

    /**
     * The row's selected flag is the state updateSignToggle reads. The text color is set to the
     * same color whether the row is selected or not.
     */
    private void setRowSelected(int type, boolean isSelected) {
        Resources res = AppContext.getInstance().getResources();
        switch (type) {
            case TYPE_BEFORE_WORK: {
                mTvGo.setTextColor(res.getColor(R.color.color_8));
                mLlGo.setSelected(isSelected);
                break;
            }
            case TYPE_AFTER_WORK: {
                mTvAfter.setTextColor(res.getColor(R.color.color_8));
                mLlAfter.setSelected(isSelected);
                break;
            }
        }
    }

    /**
     * Creates (isOpen true) or deletes (false) one row's reminder on different endpoints. Only
     * creation sends a time; deletion sends just the employee id and type. The loading dialog
     * shown here is closed in onCompleted.
     */
    private void saveShiftTime(final int type, final boolean isOpen, final String time) {
        showLoadingDialog();

        String url = isOpen ? "/tool_push_shift_setting" : "/tool_push_shift_del";

        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", employeeId);
        params.put("type", type);

        if (isOpen) {
            switch (type) {
                case TYPE_BEFORE_WORK: {
                    params.put("time", time);
                    break;
                }
                case TYPE_AFTER_WORK: {
                    params.put("time", time);
                    break;
                }
            }
        }

        DataManage.request(url, true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse data = Parser.parseCommonHttpPostResponse(s);
                    // State changes only after the server confirms. The time and label update
                    // first, then the row flag, then the master switch, which must come last
                    // because it reads the row flag just set.
                    if (data.getCode() == 0) {
                        switch (type) {
                            case TYPE_BEFORE_WORK: {
                                beforeTime = time;
                                mTvGo.setText(beforeOptions.get(beforeTime));
                                break;
                            }
                            case TYPE_AFTER_WORK: {
                                afterTime = time;
                                mTvAfter.setText(afterOptions.get(afterTime));
                                break;
                            }
                        }
                        setRowSelected(type, isOpen);
                        updateSignToggle();
                    } else {
                        // Any other code shows the server message. Code -2 also shows the offline
                        // alert and repeats the call with the same arguments after login.
                        ToastUtils.show(activity, data.getMsg());
                        if (data.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, data.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    saveShiftTime(type, isOpen, time);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged, so the UI keeps its previous state.
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String s) {
                super.logError(s);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    /**
     * Changes the time of a reminder that is already on. On success only the stored time and label
     * change; row selection and the master switch stay as they are because the row remains on.
     */
    private void editShiftTime(final int type, final String time) {
        showLoadingDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("employee_id", employeeId);
        params.put("type", type);
        params.put("time", time);
        DataManage.request("/tool_push_shift_edit", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse data = Parser.parseCommonHttpPostResponse(s);
                    if (data.getCode() == 0) {
                        switch (type) {
                            case TYPE_BEFORE_WORK: {
                                beforeTime = time;
                                mTvGo.setText(beforeOptions.get(beforeTime));
                                break;
                            }
                            case TYPE_AFTER_WORK: {
                                afterTime = time;
                                mTvAfter.setText(afterOptions.get(afterTime));
                                break;
                            }
                        }
                    } else {
                        ToastUtils.show(activity, data.getMsg());
                        if (data.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, data.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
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
            public void logError(String s) {
                super.logError(s);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    private void toggleDisturb() {
        showLoadingDialog();

        Map<String, Object> params = new HashMap<>();
        // Asks for the opposite of the current switch: a selected switch sends enabled 0 and an
        // unselected one sends 1. The switch flips locally only on code 0, and the new state is
        // copied to the IM model.
        params.put("enabled", mToggleMsg.isSelected() ? 0 : 1);
        DataManage.request("/tools_push_disturb_setting", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse data = Parser.parseCommonHttpPostResponse(s);
                    if (data.getCode() == 0) { //success
                        mToggleMsg.setSelected(!mToggleMsg.isSelected());
                        setImNotifyEnabled(mToggleMsg.isSelected());
                    } else {
                        ToastUtils.show(activity, data.getMsg());
                        if (data.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, data.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    toggleDisturb();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String s) {
                super.logError(s);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

    /**
     * Keeps the IM model's message-notification flag equal to the switch's selected state.
     */
    private void setImNotifyEnabled(boolean isOpen) {
        imModel.setMsgNotification(isOpen);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_notification_set;
    }
}
