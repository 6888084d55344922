/*
 * Lets the user turn on or off, and time, push reminders before work starts and after it ends.
 * loadData posts employeeId to the info endpoint, and bindData copies each returned set into
 * beforeTime or afterTime and marks its button selected. A button tap calls updateShiftSetting
 * with the opposite of the button's selection, which adds or deletes the reminder. A row tap opens
 * a ListPopup of offsets, and the one picked goes to editShiftTime. Fields and views change only
 * when the server answers code 0, while code -2 logs in again and repeats the same request.
 */
package cn.fenletro.hrbp.feature.sign;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class SignSetFragment extends LsBaseSimpleFragment {

    /**
     * Sent as the type argument and compared with each SignSet.Set's type in bindData.
     */
    private static final int TYPE_GO = 1; // 上班
    private static final int TYPE_AFTER = 2; // 下班

    @BindView(id = R.id.ll_go, click = true)
    private ViewGroup mLlGo;

    @BindView(id = R.id.ll_after, click = true)
    private ViewGroup mLlAfter;

    @BindView(id = R.id.tv_go)
    private TextView mTvGo;

    @BindView(id = R.id.tv_after)
    private TextView mTvAfter;

    @BindView(id = R.id.btn_go, click = true)
    private TextView mBtnGo;

    @BindView(id = R.id.btn_after, click = true)
    private TextView mBtnAfter;

    /**
     * Offsets for the two reminders, used as keys into the matching options map;
     * updateShiftSetting sends them when enabling, and bindData and editShiftTime overwrite them.
     */
    private int beforeTime;
    private int afterTime;

    /**
     * Insertion order is kept, so the popup lists offsets in the order they were put; the same
     * maps give the label text for a stored offset.
     */
    private LinkedHashMap<Integer, String> beforeOptions;
    private LinkedHashMap<Integer, String> afterOptions;

    /**
     * Holds the last popup built; its item listener dismisses it through this field.
     */
    private ListPopup popup;

    /**
     * Read once in a(View) and sent as employee_id with every request.
     */
    private int employeeId;

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseSignSet(response);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_set;
    }

    @Override
    protected void a(View container) {
        // 设置上下班选项
        beforeOptions = new LinkedHashMap<>();
        // Each key is paired with a label naming the same offset, so -900 goes with fifteen
        // minutes before work; negative keys are before work, positive keys after.
        beforeOptions.put(-900, "上班前十五分钟");
        beforeOptions.put(-600, "上班前十分钟");
        beforeOptions.put(-300, "上班前五分钟");
        beforeOptions.put(-60, "上班前一分钟");
        beforeTime = -900;
        mTvGo.setText(beforeOptions.get(beforeTime)); // 默认
        mBtnGo.setSelected(false);

        afterOptions = new LinkedHashMap<>();
        afterOptions.put(900, "下班后十五分钟");
        afterOptions.put(600, "下班后十分钟");
        afterOptions.put(300, "下班后五分钟");
        afterOptions.put(60, "下班后一分钟");
        afterTime = 900;
        mTvAfter.setText(afterOptions.get(afterTime)); // 默认
        mBtnAfter.setSelected(false);

        employeeId = UserManager.getEmployeeId2();


        super.a(container);
    }

    @Override
    protected void loadData() {
        // 获取推送时间设置
        Map<String, Object> args = new HashMap<>();
        args.put("employee_id", employeeId);
        DataManage.request("/tool_push_shift_info", true, null, args, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                handleResponse(t);
            }

            @Override
            public void onFailure(String t) {
                super.onFailure(t);
                showNetworkError();
            }
        });
    }

    protected SignSet parseSignSet(String response) throws HttpResponseResultException {
        return Parser.parseObject(new SignSet(), response);
    }

    @Override
    protected void bindData() {
        List<SignSet.Set> setList = ((SignSet) entity).getSetList();
        for(int i = 0; i < setList.size(); i++) {
            SignSet.Set set = setList.get(i);
            switch (set.type) {
                case TYPE_GO:
                    beforeTime = set.time;
                    mTvGo.setText(beforeOptions.get(beforeTime));
                    mBtnGo.setSelected(true);
                    break;
                case TYPE_AFTER:
                    afterTime = set.time;
                    mTvAfter.setText(afterOptions.get(afterTime));
                    mBtnAfter.setSelected(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == mBtnGo.getId()) {
            updateShiftSetting(TYPE_GO, !mBtnGo.isSelected());
        } else if (id == mLlGo.getId()) {
            ListPopup.Builder builder = new ListPopup.Builder(y);
            for (Map.Entry<Integer, String> entry : beforeOptions.entrySet()) {
                builder.addItem(entry.getKey(), entry.getValue());
            }
            popup = builder.build();
            popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent item) {
                    popup.dismiss();
                    // editShiftTime receives item.getId() as the offset; addItem was given the map
                    // keys.
                    editShiftTime(TYPE_GO, item.getId());
                }
            });
            popup.show();
        } else if(id == mBtnAfter.getId()) {
            updateShiftSetting(TYPE_AFTER, !mBtnAfter.isSelected());
        } else if (id == mLlAfter.getId()) {
            ListPopup.Builder builder = new ListPopup.Builder(y);
            for (Map.Entry<Integer, String> entry : afterOptions.entrySet()) {
                builder.addItem(entry.getKey(), entry.getValue());
            }
            popup = builder.build();
            popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent item) {
                    popup.dismiss();
                    editShiftTime(TYPE_AFTER, item.getId());
                }
            });
            popup.show();
        }
        super.onClick(v);
    }

    /**
     * 设置/删除 推送时间
     * @param type 时间类型：1、上班；2、下班
     * @param enabled 是否添加时间： true 添加  false 删除
     */
    private void updateShiftSetting(final int type, final boolean enabled) {
        // Adding posts to the setting endpoint with that type's current offset; deleting posts to
        // the delete endpoint with only employee_id and type. Enabling after-work with afterTime
        // 600 sends type 2 and time 600.
        showLoadingDialog();
        String url = enabled ? "/tool_push_shift_setting" : "/tool_push_shift_del";
        Map<String, Object> args = new HashMap<>();
        args.put("employee_id", employeeId);
        args.put("type", type);
        if (enabled) { // 添加
            switch (type) {
                case TYPE_GO:
                    args.put("time", beforeTime);
                    break;
                case TYPE_AFTER:
                    args.put("time", afterTime);
                    break;
            }
        }
        DataManage.request(url, true, null, args, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    // On code 0 the button shows the new state, and the row is enabled only while
                    // the reminder is on.
                    if (response.getCode() == 0) { // 请求成功
                        switch (type) {
                            case TYPE_GO:
                                mBtnGo.setSelected(enabled);
                                mLlGo.setEnabled(enabled);
                                break;
                            case TYPE_AFTER:
                                mBtnAfter.setSelected(enabled);
                                mLlAfter.setEnabled(enabled);
                                break;
                        }
                    } else {
                        ToastUtils.show(y, response.getMsg());
                        // Every non-zero code shows its toast first; after a login timeout the
                        // same type and enabled are sent again once login succeeds.
                        if (response.getCode() == -2) { // 登录超时
                            LoginUtils.login(y, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    updateShiftSetting(type, enabled);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String t) {
                super.onFailure(t);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    /**
     * 修改推送时间
     */
    private void editShiftTime(final int type, final int time) {
        // Sends the picked offset; the stored offset and label change only on code 0. Picking 300
        // for after-work sets afterTime to 300 and shows the five-minute label, and the button's
        // selection stays as it was.
        showLoadingDialog();
        Map<String, Object> args = new HashMap<>();
        args.put("employee_id", employeeId);
        args.put("type", type);
        args.put("time", time);
        DataManage.request("/tool_push_shift_edit", true, null, args, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                    if (response.getCode() == 0) { // 请求成功
                        switch (type) {
                            case TYPE_GO:
                                beforeTime = time;
                                mTvGo.setText(beforeOptions.get(beforeTime));
                                break;
                            case TYPE_AFTER:
                                afterTime = time;
                                mTvAfter.setText(afterOptions.get(afterTime));
                                break;
                        }
                    } else {
                        ToastUtils.show(y, response.getMsg());
                        // Code -2 logs in and repeats this edit with the same type and time.
                        if (response.getCode() == -2) { // 登录超时
                            LoginUtils.login(y, new LoginResultListener() {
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
            public void onFailure(String t) {
                super.onFailure(t);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }
}
