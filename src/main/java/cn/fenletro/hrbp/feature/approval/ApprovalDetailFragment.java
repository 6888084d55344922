package cn.fenletro.hrbp.feature.approval;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.bean.mail.MailDetail;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.URLs;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.apply.ApplyCommitFragment;
import cn.fenletro.hrbp.feature.apply.ApprovalBaseFragment;
import cn.fenletro.hrbp.feature.approval.widget.ApprovalCheckDetailDialog;
import cn.fenletro.hrbp.feature.approval.widget.ApprovalDialog;
import cn.fenletro.hrbp.feature.approval.widget.RevocationDialog;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.fieldwork.tatistical.FieldWorkRecordListFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.mail.SlaveDownloadFragment;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.analytics.MobclickAgent;

import cwj.androidfilemanage.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ApprovalDetailFragment extends ApprovalBaseFragment {
    public static final int MY_PENDING = 1;
    public static final int MY_FINISHED = 2;
    public static final int CARBON_COPY = 3;
    public static final int AUDITING = 4;
    public static final int AUDITED = 5;
    public static final int READ_ONLY = 6;
    public static final String VACATE_ID = "vacate_id";
    public static final String TYPE = "type";
    public static final String QUERY = "query";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_ID = "message_id";

    protected int vacateId;
    protected String query;
    protected int pageType;
    boolean legworkRecordOpened;

    public static void start(Activity activity, int vacateId, int pageType, String query) {
        Map<String, Object> params = new HashMap<>();
        params.put(VACATE_ID, vacateId);
        params.put(TYPE, pageType);
        params.put(QUERY, query);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.APPROVAL_DETAIL);
    }

    public static void startFromMessage(Activity activity, int vacateId, int pageType, boolean isFromMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put(VACATE_ID, vacateId);
        params.put(TYPE, pageType);
        params.put(MESSAGE, isFromMsg);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.APPROVAL_DETAIL);
    }

    public static void startFromMessageId(Activity activity, int vacateId, int messageId, int pageType, boolean isFromMsg) {
        Map<String, Object> params = new HashMap<>();
        params.put(VACATE_ID, vacateId);
        params.put(MESSAGE_ID, messageId);
        params.put(TYPE, pageType);
        params.put(MESSAGE, isFromMsg);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.APPROVAL_DETAIL);
    }

    protected boolean fromMessage;
    protected int messageId;

    @Override
    protected void readIntentExtras() {
        url = "https://hybrid.approval.example/#/approval_detail";
        vacateId = getActivityIntent().getIntExtra(VACATE_ID, -1);
        messageId = getActivityIntent().getIntExtra(MESSAGE_ID, -1);
        pageType = getActivityIntent().getIntExtra(TYPE, -1);
        query = getActivityIntent().getStringExtra(QUERY);
        fromMessage = getActivityIntent().getBooleanExtra(MESSAGE, false);
        super.readIntentExtras();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        if (messageId > 0) {
            UserManager.markNotificationRead(messageId);
        }

        if (!fromMessage) {
            Resources resources = AppContext.getInstance().getResources();
            int navigationPadding = resources.getDimensionPixelOffset(R.dimen.space_24px);
            ImageView imageView = (ImageView) getTitleBuilder().getRightIcon2();
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = resources.getDimensionPixelOffset(R.dimen.space_36px) + 2 * navigationPadding;
            imageView.setPadding(navigationPadding, navigationPadding, navigationPadding, navigationPadding);
            imageView = (ImageView) getTitleBuilder().getRightIcon3();
            layoutParams = imageView.getLayoutParams();
            layoutParams.width = resources.getDimensionPixelOffset(R.dimen.space_36px) + 2 * navigationPadding;
            imageView.setPadding(navigationPadding, navigationPadding, navigationPadding, navigationPadding);

            getTitleBuilder().setRightIcon2(R.mipmap.icon_arrow_next);
            getTitleBuilder().setRightIcon2ClickListener(this);
            getTitleBuilder().setRightIcon3(R.mipmap.icon_arrow_last);
            getTitleBuilder().setRightIcon3ClickListener(this);

            webView.registerHandler("updown", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    try {
                        JSONObject object = new JSONObject(emptyIfNull(data));
                        getTitleBuilder().getRightIcon3().setEnabled(object.has("pre"));
                        getTitleBuilder().setRightIcon3(object.has("pre") ? R.mipmap.icon_arrow_last : R.mipmap.icon_arrow_last_grey);
                        getTitleBuilder().getRightIcon2().setEnabled(object.has("next"));
                        getTitleBuilder().setRightIcon2(object.has("next") ? R.mipmap.icon_arrow_next : R.mipmap.icon_arrow_next_grey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        webView.registerHandler("employeeInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // JSON payloads open the approval info, anything else the plain employee info
                    new JSONObject(emptyIfNull(data));
                    EmployeeInfoFragment.openApprovalInfo(activity, emptyIfNull(data), true);
                } catch (JSONException e) {
                    EmployeeInfoFragment.openEmployeeInfo(activity, emptyIfNull(data));
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("checkDetail", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                showCheckDetail(emptyIfNull(data));
            }
        });

        webView.registerHandler("suspend", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showSuspendDialog(emptyIfNull(data));
            }
        });

        webView.registerHandler("comment", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                showCommentDialog(emptyIfNull(data));
            }
        });
        webView.registerHandler("agree", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String, String> eventData = new HashMap<>();
                eventData.put("type", "agree");
                MobclickAgent.onEvent(getContext(), "approval_dispose", eventData);
                showAgreeDialog(emptyIfNull(data));
            }
        });


        webView.registerHandler("refuse", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String, String> eventData = new HashMap<>();
                eventData.put("type", "reject");
                MobclickAgent.onEvent(getContext(), "approval_dispose", eventData);
                ApprovalRefuseFragment.start(ApprovalDetailFragment.this);
            }
        });

        webView.registerHandler("submit", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String, Object> params = new HashMap<>();
                try {
                    extraData = new JSONObject(data);
                    params.put("apply_id", extraData.optString("apply_id"));
                    params.put("filled", extraData.optJSONObject("filled"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestAuditors(params, new OnAuditorResultListener() {
                    @Override
                    public void onAuditorSelected(String selectedAuditorId) {
                        submitApproval(true, selectedAuditorId, "", null);
                    }
                });
            }
        });

        webView.registerHandler("approvedRollback", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                confirmApprovedRollback();
            }
        });

        webView.registerHandler("applyRollback", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                MobclickAgent.onEvent(getContext(), "approval_dispose");
                confirmApplyRollback();
            }
        });

        webView.registerHandler("applyUrge", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                confirmUrge();
            }
        });

        webView.registerHandler("applyDelete", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                confirmDelete();
            }
        });

        webView.registerHandler("revocation", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                MobclickAgent.onEvent(getContext(), "apply_revocation");
                showRevocationDialog(emptyIfNull(data));
            }
        });

        webView.registerHandler("edit", new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject object = new JSONObject(emptyIfNull(s));
                    String title = object.optString("title");
                    int formId = object.optInt("form_id");
                    int applyId = object.optInt("apply_id");
                    JSONObject jsonObject = object.optJSONObject("fieldList");
                    ApplyCommitFragment.startFilled(activity, title, formId, ApplyCommitFragment.TYPE_EDIT, applyId, jsonObject == null ? "" : jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("recommit", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject object = new JSONObject(emptyIfNull(s));
                    String title = object.optString("title");
                    int formId = object.optInt("form_id");
                    JSONObject jsonObject = object.optJSONObject("fieldList");
                    ApplyCommitFragment.startFilled(activity, title, formId, 1, 0, jsonObject == null ? "" : jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("approvalDetailSecond", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                try {
                    JSONObject object = new JSONObject(emptyIfNull(s));
                    int applyId = object.optInt("apply_id");
                    String pageType = object.optString("page_type");
                    startFromMessage(activity, applyId, pageTypeOf(pageType), true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("openFile", new BridgeHandler() {

            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                openFile(emptyIfNull(s), callBackFunction);
            }
        });

        webView.registerHandler("legworkRecord", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                try {
                    if (legworkRecordOpened) {
                        return;
                    }
                    JSONObject object = new JSONObject(emptyIfNull(data));
                    int employeeId = object.optInt("employee_id");
                    String employeeName = object.optString("employee_name");
                    String date = object.optString("date");
                    FieldWorkRecordListFragment.start(activity, "", new StatisticalRange(0, date, "", "", ""), employeeId, employeeName);
                    legworkRecordOpened = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        reloadPage();
    }

    protected int pageTypeOf(String pageType) {
        int type = 0;
        switch (pageType) {
            case "my_pending":
                type = MY_PENDING;
                break;
            case "my_finished":
                type = MY_FINISHED;
                break;
            case "auditing":
                type = AUDITING;
                break;
            case "audited":
                type = AUDITED;
                break;
            case "carbon_copy":
                type = CARBON_COPY;
                break;
            case "read_only":
                type = READ_ONLY;
                break;
        }
        return type;
    }


    @Override
    protected void reloadPage() {
        if (CheckerUtils.isNetworkAvailable()) {
            Map<String, Object> params = new HashMap<>();
            params.put("token", UserManager.getToken());
            params.put("apply_id", String.valueOf(vacateId));
            String type = "";
            switch (pageType) {
                case MY_PENDING:
                    type = "my_pending";
                    break;
                case MY_FINISHED:
                    type = "my_finished";
                    break;
                case CARBON_COPY:
                    type = "carbon_copy";
                    break;
                case AUDITING:
                    type = "auditing";
                    break;
                case AUDITED:
                    type = "audited";
                    break;
                case READ_ONLY:
                    type = "read_only";
                    break;
            }
            params.put("page_type", type);
            try {
                if (!TextUtils.isEmpty(query)) {
                    // arrays arrive wrapped in quotes, unwrap them before parsing
                    params.put("query", new JSONObject(query.replace("\"[", "[").replace("]\"", "]")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = DataManage.mapToJson(new JSONObject(), params);
            webView.callHandler("init", jsonObject.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                }
            });

            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
                errorLayout.setErrorType(2);
            }
        } else {
            errorLayout.setErrorType(1);
        }
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        if (v.getId() == getTitleBuilder().getRightIcon2().getId()) {
            MobclickAgent.onEvent(getContext(), pageType == MY_PENDING || pageType == MY_FINISHED ? "apply_pre_next" : "approval_pre_next");
            getTitleBuilder().getRightIcon3().setEnabled(true);
            getTitleBuilder().setRightIcon3(R.mipmap.icon_arrow_last);
            webView.callHandler("nextVacate", new JSONObject().toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                }
            });
        } else if (v.getId() == getTitleBuilder().getRightIcon3().getId()) {
            MobclickAgent.onEvent(getContext(), pageType == MY_PENDING || pageType == MY_FINISHED ? "apply_pre_next" : "approval_pre_next");
            getTitleBuilder().getRightIcon2().setEnabled(true);
            getTitleBuilder().setRightIcon2(R.mipmap.icon_arrow_next);
            webView.callHandler("preVacate", new JSONObject().toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                }
            });
        }
    }


    @Override
    public boolean handleBackPressed() {
        if (!super.handleBackPressed()) {
            activity.finish();
        }
        return true;
    }

    @Override
    protected void applyNavigationTitle(JSONObject object) {
        super.applyNavigationTitle(object);
        boolean isShowNextPre = object.optBoolean("isShowNextPre");
        getTitleBuilder().getRightIcon2().setVisibility(isShowNextPre ? View.VISIBLE : View.INVISIBLE);
        getTitleBuilder().getRightIcon3().setVisibility(isShowNextPre ? View.VISIBLE : View.INVISIBLE);
    }

    private ApprovalDialog agreeDialog;
    private ApprovalDialog suspendDialog;
    private ApprovalDialog commentDialog;
    private RevocationDialog revocationDialog;
    private ApprovalCheckDetailDialog checkDetailDialog;

    private void showCheckDetail(String json) {
        if (checkDetailDialog != null && checkDetailDialog.isVisible()) {
            checkDetailDialog.dismiss();
        }
        checkDetailDialog = new ApprovalCheckDetailDialog();
        checkDetailDialog.showWithData(getFragmentManager(), json);
    }

    private void showSuspendDialog(final String json) {
        if (suspendDialog != null && suspendDialog.isVisible()) {
            suspendDialog.dismiss();
        }
        suspendDialog = new ApprovalDialog();
        suspendDialog.showDialog(getFragmentManager(), 2, new ArrayList<>(), new ApprovalDialog.OnAgreeListener() {
            @Override
            public void onAgree(String suggest, List<ContactList.Contact> contacts) {
                try {
                    final JSONObject object = new JSONObject(json);
                    object.put("text", suggest);
                    if (contacts != null && contacts.size() > 0) {
                        String receivers = "";
                        for (int index = 0; index < contacts.size(); index++) {
                            receivers += contacts.get(index).getId();
                            receivers += ",";
                        }
                        if (!TextUtils.isEmpty(receivers)) {
                            object.put("suspends", receivers.substring(0, receivers.length() - 1));
                        }
                    }
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.callHandler("suspendReason", object.toString(), new CallBackFunction() {
                                @Override
                                public void onCallBack(String s) {
                                    notifyApprovalRefresh(s);
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showCommentDialog(final String s) {
        if (commentDialog != null && commentDialog.isVisible()) {
            commentDialog.dismiss();
        }
        commentDialog = new ApprovalDialog();
        commentDialog.showDialog(getFragmentManager(), 3,
                new ArrayList<ContactList.Contact>(), new ApprovalDialog.OnAgreeListener() {
                    @Override
                    public void onAgree(final String s, List<ContactList.Contact> contacts) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.callHandler("commentReason", s, new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {
                                        notifyApprovalRefresh(s);
                                    }
                                });
                            }
                        });
                    }
                });
    }

    private void showAgreeDialog(final String json) {
        if (agreeDialog != null && agreeDialog.isVisible()) {
            agreeDialog.dismiss();
        }
        agreeDialog = new ApprovalDialog();
        agreeDialog.showDialog(getFragmentManager(), 1,
                new ArrayList<ContactList.Contact>(), new ApprovalDialog.OnAgreeListener() {

                    @Override
                    public void onAgree(final String suggest, final List<ContactList.Contact> contacts) {
                        Map<String, Object> params = new HashMap<>();
                        try {
                            extraData = new JSONObject(json);
                            params.put("apply_id", extraData.optString("apply_id"));
                            params.put("filled", extraData.optJSONObject("filled"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestAuditors(params, new OnAuditorResultListener() {
                            @Override
                            public void onAuditorSelected(String selectedAuditorId) {
                                submitApproval(false, selectedAuditorId, suggest, contacts);
                            }
                        });

                    }
                });
    }

    private void submitApproval(final boolean isSubmit, final String selectedAuditorId, final String suggest, final List<ContactList.Contact> contacts) {
        if (extraData == null) {
            extraData = new JSONObject();
        }

        try {
            extraData.put("auditor_id", TextUtils.isEmpty(selectedAuditorId) ? null : selectedAuditorId);
            if (!TextUtils.isEmpty(suggest)) {
                extraData.put("comment", suggest);
            }
            if (contacts != null && contacts.size() > 0) {
                JSONObject object = new JSONObject();
                for (int i = 0; i < contacts.size(); i++) {
                    ContactList.Contact receiver = contacts.get(i);
                    object.put(String.valueOf(receiver.getId()), receiver.getName());
                }
                extraData.put("receivers", object);
            }
            if (isSubmit) {
                extraData.put("is_submit", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataManage.request("/approval_form_apply_approve", true, null, extraData, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    if (response.getCode() == 0) {
                        ToastUtils.show(activity, response.getMsg());
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.callHandler("agreeReason", new JSONObject().toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {
                                        notifyApprovalRefresh(s);
                                    }
                                });
                                if (agreeDialog != null) {
                                    agreeDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        if (response.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    submitApproval(isSubmit, selectedAuditorId, suggest, contacts);
                                }
                            });
                        } else {
                            ToastUtils.show(activity, response.getMsg());
                        }
                    }
                } catch (JSONException e) {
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

    private void confirmApprovedRollback() {
        new ActionSheetDialog(activity).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle("确定撤回本次审批结果及意见")
                .addItem("确认撤回", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.callHandler("approvedRollbackReason", new JSONObject().toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {
                                        notifyApprovalRefresh(s);
                                    }
                                });
                            }
                        });
                    }
                }).show();
    }

    private void confirmApplyRollback() {
        new ActionSheetDialog(activity).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle("撤回后，假单将作废处理")
                .addItem("确认撤回", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.callHandler("applyRollbackReason", new JSONObject().toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {
                                        notifyApplyRefresh(s);
                                    }
                                });
                            }
                        });
                    }
                }).show();
    }

    private void confirmUrge() {
        new ActionSheetDialog(activity).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle("将对当前审批中的办理人进行催办")
                .addItem("确认催办", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.callHandler("applyUrgeReason", new JSONObject().toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {
                                        notifyApplyRefresh(s);
                                    }
                                });
                            }
                        });
                    }
                }).show();
    }

    private void confirmDelete() {
        new ActionSheetDialog(activity).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle("申请单将彻底删除")
                .addItem("确认删除", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.callHandler("applyDeleteReason", new JSONObject().toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {
                                        notifyApplyRefresh(s);
                                    }
                                });
                            }
                        });
                    }
                }).show();
    }

    private void showRevocationDialog(final String json) {
        if (revocationDialog != null && revocationDialog.isVisible()) {
            revocationDialog.dismiss();
        }
        revocationDialog = new RevocationDialog();
        revocationDialog.showWithContent(getFragmentManager(), "撤销", "申请已通过，撤销假单需再次审核",
                "请填写撤销理由", new RevocationDialog.OnDismissListener() {
                    @Override
                    public void onReasonSubmitted(final String reason) {
                        Map<String, Object> params = new HashMap<>();
                        try {
                            extraData = new JSONObject(json);
                            params.put("form_id", extraData.optString("form_id"));
                            params.put("former_apply_id", extraData.optString("apply_id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestAuditors(params, new OnAuditorResultListener() {
                            @Override
                            public void onAuditorSelected(String selectedAuditorId) {
                                submitRevocation(selectedAuditorId, reason);
                            }
                        });
                    }
                });
    }

    private void submitRevocation(final String selectedAuditorId, final String suggest) {
        if (extraData == null) {
            extraData = new JSONObject();
        }

        try {
            extraData.put("auditor_id", TextUtils.isEmpty(selectedAuditorId) ? null : selectedAuditorId);
            if (!TextUtils.isEmpty(suggest)) {
                extraData.put("cancel_reason", suggest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DataManage.request("/approval_form_cancel_apply_submit", true, null, extraData, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    if (response.getCode() == 0) {
                        if (revocationDialog != null) {
                            revocationDialog.dismiss();
                        }
                        ToastUtils.show(activity, response.getMsg());
                        int applyId = ((JSONObject) response.getData()).optInt("id");
                        ApprovalDetailFragment.start(activity, applyId, MY_PENDING, "");
                        activity.finish();
                    } else {
                        if (response.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    submitRevocation(selectedAuditorId, suggest);
                                }
                            });
                        } else {
                            ToastUtils.show(activity, response.getMsg());
                        }
                    }
                } catch (JSONException e) {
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

    protected void openFile(String data, CallBackFunction function) {
        try {
            final SlaveData slaveData = new SlaveData();
            JSONObject object = new JSONObject(data);
            String name = object.optString("name");
            slaveData.setPhoto(FileUtil.matchesSuffix(name, MailDetail.mPicSuffix));
            slaveData.setName(name);
            long size = object.optLong("size");
            slaveData.setSize(size);
            slaveData.setSizeStr(FileUtil.formatFileSize(size));
            slaveData.setSource(URLs.getApiBase() + object.optString("address"));
            if (slaveData.isPhoto()) {
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                intent.putExtra("bundle_key_index", 0);
                intent.putExtra("bundle_key_images", new ArrayList<String>() {{
                    add(slaveData.getSource());
                }});
                activity.startActivity(intent);
            } else {
                SlaveDownloadFragment.start(activity, slaveData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1027 && data != null) {
            final String text = data.getStringExtra("text");
            final String refuseTo = data.getStringExtra("type");
            final JSONObject object = new JSONObject();
            try {
                object.put("text", text);
                object.put("refuseTo", refuseTo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.callHandler("refuseReason", object.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String s) {
                            notifyApprovalRefresh(s);
                        }
                    });
                }
            });

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void notifyApprovalRefresh(String json) {
        AndroidBUSBean bus = new AndroidBUSBean(0);
        EventBus.getDefault().post(bus, "approval_refresh");
    }

    private void notifyApplyRefresh(String json) {
        AndroidBUSBean bus = new AndroidBUSBean(0);
        EventBus.getDefault().post(bus, "apply_refresh");
    }

    @Override
    public void onResume() {
        legworkRecordOpened = false;
        super.onResume();
    }
}
