/*
 * Hosts a hybrid web page where the user fills in one approval application, then sends it to the
 * server as a new application or as an edit. readIntentExtras copies the launch arguments into
 * fields. reloadPage hands those fields to the page through the bridge's "init" handler and loads
 * the page URL. The title-bar submit button pulls the form data from the page with the "submit"
 * handler and keeps it in extraData. It then passes form_id and filled to requestAuditors, and the
 * chosen auditor id goes to submitApply or submitEdit, depending on type2. A response code of -2
 * shows an offline alert, and the same submit is retried once the login flow finishes.
 */
package cn.fenletro.hrbp.feature.apply;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.approval.AttendanceSelectedItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.im.UserInfoManager;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.KeyBoardListener;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ApplyCommitFragment extends ApprovalBaseFragment {

    /**
     * Argument keys that the start methods write and readIntentExtras reads back; KEY_APPLY_ID
     * also names the field that submitEdit adds to the request body.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_FORM_ID = "form_id";
    public static final String KEY_DATA = "data";
    public static final String KEY_TYPE = "type";
    public static final String KEY_APPLY_ID = "apply_id";
    public static final String KEY_FILLED = "filled";

    /**
     * Only TYPE_EDIT is tested in this file, so any other type value, including the default 0 when
     * no type extra is given, submits as a new application.
     */
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_ATTENDANCE = 1;

    public static final int TYPE_EDIT = 2;
    public static final int TYPE_OTHER = 3;

    private String title;
    private int formId;
    /**
     * Attendance text forwarded to the page as attendance_data, and only when it is non-empty.
     */
    private String attendanceData;
    /**
     * Zero means no existing application; only positive ids are sent to the page or to the edit
     * request.
     */
    private int applyId;
    private String filledJson;
    private int type2;
    private KeyBoardListener keyBoardListener;

    /**
     * Starts the page for a result with request code 114. The flag is stored under the literal key
     * "create", which readIntentExtras reads into submitted. When it is true, a successful submit
     * returns the new item with result code 1014 instead of opening the detail page.
     */
    public static void openFromFragment(Fragment fragment, String title, int formId, boolean create) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_TITLE, title);
        args.put(KEY_FORM_ID, formId);
        args.put("create", create);
        LsSimpleBackActivity.startForResult(fragment, args, SimpleBackPage.APPLY_COMMIT, 114);
    }

    public static void start(Activity context, String title, int formId, String data) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_TITLE, title);
        args.put(KEY_FORM_ID, formId);
        args.put(KEY_DATA, data);
        LsSimpleBackActivity.start(context, args, SimpleBackPage.APPLY_COMMIT);
    }

    /**
     * Opens the page pre-filled. A type of TYPE_EDIT sends the submit to the edit endpoint. filled
     * must be JSON object text, or reloadPage drops it.
     */
    public static void startFilled(Activity context, String title, int formId, int type, int applyId, String filled) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_TITLE, title);
        args.put(KEY_FORM_ID, formId);
        args.put(KEY_TYPE, type);
        args.put(KEY_APPLY_ID, applyId);
        args.put(KEY_FILLED, filled);
        LsSimpleBackActivity.start(context, args, SimpleBackPage.APPLY_COMMIT);
    }

    @Override
    protected void readIntentExtras() {
        url = "https://hybrid.approval.example/#/approval-new";
        title = getActivityIntent().getStringExtra(KEY_TITLE);
        type2 = getActivityIntent().getIntExtra(KEY_TYPE, 0);
        formId = getActivityIntent().getIntExtra(KEY_FORM_ID, 0);
        attendanceData = getActivityIntent().getStringExtra(KEY_DATA);
        applyId = getActivityIntent().getIntExtra(KEY_APPLY_ID, 0);
        filledJson = getActivityIntent().getStringExtra(KEY_FILLED);
        submitted = getActivityIntent().getBooleanExtra("create", false);
        super.readIntentExtras();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        getTitleBuilder().setTitle(title);

        reloadPage();

        getTitleBuilder().setRightText("提交").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled for 3 seconds to absorb repeated taps; the timer
                // re-enables it whether or not the request has finished.
                getTitleBuilder().setRightEnabled(false);

                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTitleBuilder().setRightEnabled(true);
                    }
                }, 3000);

                // The page answers with JSON text holding form_id and filled. The whole object is
                // kept in extraData and later becomes the submit request body.
                webView.callHandler("submit", new JSONObject().toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Map<String, Object> args = new HashMap<>();
                        // If the answer is not valid JSON, the exception is only printed,
                        // extraData keeps its previous value, and requestAuditors still runs with
                        // empty args.
                        try {
                            ApplyCommitFragment.this.extraData = new JSONObject(data);
                            args.put("form_id", ApplyCommitFragment.this.extraData.optString("form_id"));
                            args.put("filled", ApplyCommitFragment.this.extraData.optJSONObject("filled"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        requestAuditors(args, new OnAuditorResultListener() {
                            @Override
                            public void onAuditorSelected(String auditorId) {
                                // type2 alone picks the endpoint: TYPE_EDIT edits the existing
                                // application, and every other value creates a new one.
                                if (ApplyCommitFragment.this.type2 != TYPE_EDIT) {//提交
                                    submitApply(auditorId);
                                } else {
                                    submitEdit(auditorId);
                                }
                            }
                        });
                    }
                });
            }
        });


        // Attached to the hosting activity here and released in onDestroy.
        keyBoardListener = new KeyBoardListener(activity);
        keyBoardListener.attachLayoutListener();
    }

    @Override
    protected void reloadPage() {
        // Token and employee id are always sent, and the other fields only when set. For example,
        // startFilled with applyId 57 and valid filled text sends form_id, apply_id 57 and the
        // parsed filled object, with no attendance_data.
        Map<String, Object> args = new HashMap<>();
        args.put("token", UserManager.getToken());
        args.put("employee_id", UserManager.getEmployeeId2());

        if (formId > 0) {
            args.put("form_id", formId);
        }

        if (!TextUtils.isEmpty(attendanceData)) {
            args.put("attendance_data", attendanceData);
        }

        if (applyId > 0) {
            args.put("apply_id", applyId);
        }


        try {
            // Unparsable filled text is only printed, and the page is then initialised without a
            // filled object.
            if (!TextUtils.isEmpty(filledJson)) {
                args.put("filled", new JSONObject(filledJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject dataObject = new JSONObject();
        dataObject = DataManage.mapToJson(dataObject, args);

        // The init payload is handed to the bridge before the URL loads, and the page's reply is
        // ignored.
        webView.callHandler("init", dataObject.toString(), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
            }
        });

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);

            errorLayout.setErrorType(2);
        }
    }

    /**
     * 提交
     */
    protected void submitApply(String auditorId) {
        // extraData stays null if the page's submit answer never parsed, and the body then carries
        // only auditor_id.
        if (this.extraData == null) {
            this.extraData = new JSONObject();
        }

        try {
            // An empty auditor id is put as null, and org.json removes the key on a null value, so
            // the request carries no auditor_id at all.
            extraData.put("auditor_id", TextUtils.isEmpty(auditorId) ? null : auditorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataManage.request("/approval_form_apply_submit",
                true, null, extraData, new RequestCallBack() {
                    @Override
                    public void onNext(String result) {
                        super.onNext(result);
                        try {
                            CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(result);
                            // Code 0 is success, -2 triggers the offline re-login flow, and
                            // anything else is an error shown as a toast.
                            if (commonHttpPostResponse.getCode() == 0) {
                                ToastUtils.show(activity, "提交成功");

                                // id names the created application; it is the key of the returned
                                // item in create mode and the detail page to open otherwise.
                                final JSONObject data = (JSONObject) commonHttpPostResponse.getData();
                                final int id = data.optInt("id");//申请的ID ，用于跳转详情
                                String title = data.optString("title");

                                // In create mode the caller expects the new application back:
                                // ApprovalCategoryFragment receives result 1014 and passes the
                                // intent on to its own caller.
                                if (submitted) {
                                    Intent i = new Intent();

                                    // The item is filled from the current user's profile, with the
                                    // submit time formatted as yyyy-MM-dd HH:mm, for example
                                    // 2020-03-05 14:07.
                                    AttendanceSelectedItem attendanceSelectedItem = new AttendanceSelectedItem(id,
                                            UserManager.getAvatarUrl(), UserManager.getUserName(),
                                            UserManager.getOrganizeName(),
                                            DateUtils.formatTime(System.currentTimeMillis(),
                                                    "yyyy-MM-dd HH:mm"), title, "",
                                            String.valueOf(1));

                                    // A cached contact for the current employee supplies a newer
                                    // avatar image and replaces the icon set above.
                                    ContactList.Contact contact = UserInfoManager.getInstance().getContact(String.valueOf(UserManager.getEmployeeId2()));
                                    if (null != contact) {
                                        attendanceSelectedItem.setIcon(contact.getAvatar_img());
                                    }

                                    i.putParcelableArrayListExtra(ApplyNewFragment.KEY_ATTENDANCE_SELECTED, new ArrayList<AttendanceSelectedItem>() {{
                                        add(attendanceSelectedItem);
                                    }});

                                    activity.setResult(1014, i);

                                } else {
                                    // Outside create mode the detail page opens. Status 3 on
                                    // "approval_success" also makes ApplyNewFragment finish the
                                    // category picker.
                                    ApprovalDetailFragment.start(activity, id,
                                            1, "");

                                    EventBus.getDefault().post(new AndroidBUSBean(0), "apply_refresh");
                                    EventBus.getDefault().post(new AndroidBUSBean(3), "approval_success");
                                }

                                // Runs on both success branches, so the commit page always closes
                                // after a successful submit.
                                activity.finish();

                            } else if (commonHttpPostResponse.getCode() == -2) {
                                LoginUtils.showOfflineAlert(activity, commonHttpPostResponse.getMsg(), new LoginResultListener() {
                                    @Override
                                    public void onFinished() {
                                        // The retry reuses the auditor id chosen before, so the
                                        // user is not asked again.
                                        submitApply(auditorId);
                                    }
                                });
                            } else {
                                // title here is the field from the launch arguments, since the
                                // response title is scoped to the success branch. A -9 code on an
                                // overtime form shows a dialog instead of the server message.
                                if (title.contains("加班单") && commonHttpPostResponse.getCode() == -9) {
                                    showOvertimeExistsAlert();
                                    return;
                                }

                                ToastUtils.show(activity, commonHttpPostResponse.getMsg());
                            }
                        } catch (JSONException e) {
                            // The parser reports malformed response bodies as JSONException, which
                            // reaches the user as a generic data-error toast.
                            ToastUtils.show(activity, "服务器返回数据错误");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void logError(String error) {
                        super.logError(error);
                    }
                });
    }

    private void showOvertimeExistsAlert() {
        // The dialog is shown in place of the toast for a duplicate overtime submission on the
        // chosen date.
        AlertPopup.showWithTitle(activity,
                "所选日期已有加班记录",
                "加班时长以当日考勤打卡时间为准,\n当日已存在加班单,不可再重复提交",
                "知道了", null, false);
    }

    /**
     * 编辑
     */
    protected void submitEdit(String auditorId) {
        // Follows submitApply, but the body also carries apply_id when one is set, and success
        // always opens the detail page in MY_PENDING mode and never returns a result.
        if (this.extraData == null) {
            this.extraData = new JSONObject();
        }

        try {
            extraData.put("auditor_id", TextUtils.isEmpty(auditorId) ? null : auditorId);

            if (applyId > 0) {
                extraData.put(KEY_APPLY_ID, applyId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataManage.request("/approval_form_edit_apply_submit",
                true, null, extraData, new RequestCallBack() {
                    @Override
                    public void onNext(String result) {
                        super.onNext(result);
                        try {
                            CommonHttpPostResponse commonHttpPostResponse = Parser.parseCommonHttpPostResponse(result);
                            if (commonHttpPostResponse.getCode() == 0) {
                                ToastUtils.show(activity, "提交成功");

                                final int id = ((JSONObject) commonHttpPostResponse.getData()).optInt("id");//申请的ID ，用于跳转详情
                                ApprovalDetailFragment.start(activity, id, ApprovalDetailFragment.MY_PENDING, "");

                                EventBus.getDefault().post(new AndroidBUSBean(0), "apply_refresh");
                                EventBus.getDefault().post(new AndroidBUSBean(3), "approval_success");
                                activity.finish();
                            } else if (commonHttpPostResponse.getCode() == -2) {
                                LoginUtils.showOfflineAlert(activity, commonHttpPostResponse.getMsg(), new LoginResultListener() {
                                    @Override
                                    public void onFinished() {
                                        submitEdit(auditorId);
                                    }
                                });
                            } else {
                                ToastUtils.show(activity, commonHttpPostResponse.getMsg());
                            }
                        } catch (JSONException e) {
                            ToastUtils.show(activity, "服务器返回数据错误");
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
    public void onDestroy() {
        // Clears the listener's reference to the activity so that it is not held after the page is
        // destroyed.
        super.onDestroy();
        if (keyBoardListener != null) {
            keyBoardListener.clearActivity();
        }
    }

}
