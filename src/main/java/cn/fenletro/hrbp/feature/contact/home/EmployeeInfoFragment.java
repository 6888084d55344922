/*
 * Shows one employee's profile card and offers actions on it. It is opened either with a plain
 * employee id or with approval-message JSON, from which initArgs takes the auditor id before the
 * base class continues. initView hides the message and mail buttons when the id is the current
 * user. loadData posts the id to "/app_employee_info" and passes the body to handleResponse;
 * parseResponse turns it into an OtherInfo that bindData shows. Taps on the phone and email rows
 * open action sheets to call, email, copy or save to contacts. Calling and saving first go through
 * a runtime permission request.
 */
package cn.fenletro.hrbp.feature.contact.home;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Contact;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.OtherInfo;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.ContactsManager;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.mail.MailAddFragment;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.StatusImage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class EmployeeInfoFragment extends LsBaseSimpleFragment {

    /**
     * Intent extra keys written by the static openers and read back in initArgs.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_IS_APPROVAL_MESSAGE = "is_approval_message";

    @BindView(id = R.id.ctiv_avator)
    private CircleTextImageView mCtivAvator;

    @BindView(id = R.id.iv_sex)
    private StatusImage mIvSex;

    @BindView(id = R.id.tv_name)
    private TextView mTvName;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @BindView(id = R.id.ll_email, click = true)
    private ViewGroup mLlEmail;

    @BindView(id = R.id.tv_email)
    private TextView mTvEmail;

    @BindView(id = R.id.ll_phone, click = true)
    private ViewGroup mLlPhone;

    @BindView(id = R.id.tv_phone)
    private TextView mTvPhone;

    @BindView(id = R.id.iv_phone, click = true)
    private ImageView mIvPhone;

    @BindView(id = R.id.btn_message, click = true)
    private TextView mBtnMessage;

    @BindView(id = R.id.btn_mail, click = true)
    private TextView mBtnMail;

    /**
     * Created in initView; every click handler that requests a permission depends on it.
     */
    private PermissionUtil permissionUtil;

    /**
     * Stays null if the approval JSON is empty, unparsable, or has no "progress_status" object.
     */
    private String employeeId;
    private boolean isApproval;
    /**
     * Raw approval JSON, kept so it can be forwarded to the chat screen.
     */
    private String approvalData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_employee_info;
    }

    @Override
    protected Entity parseResponse(String body) throws HttpResponseResultException {
        // Goes through the protected parseOtherInfo, so overriding that method changes what this
        // fragment binds.
        return parseOtherInfo(body);
    }

    /**
     * Converts to a string so both openers store the id as the String extra that initArgs reads
     * with getStringExtra.
     */
    public static void openEmployeeInfo(Activity activity, int employeeId) {
        openEmployeeInfo(activity, String.valueOf(employeeId));
    }

    public static void openEmployeeInfo(Activity activity, String employeeId) {
        Map<String, Object> params = new HashMap<>();
        params.put(EXTRA_ID, employeeId);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.EMPLOYEE_INFO);
    }

    /**
     * Puts no EXTRA_ID. When isApprovalMessage is true the id comes from the data; when it is
     * false, initArgs reads EXTRA_ID, which is absent, and employeeId stays null.
     */
    public static void openApprovalInfo(Activity activity, String data, boolean isApprovalMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put(EXTRA_DATA, data);
        params.put(EXTRA_IS_APPROVAL_MESSAGE, isApprovalMessage);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.EMPLOYEE_INFO);
    }

    @Override
    protected void initArgs() {
        // Defaults to false, which is the path taken by openEmployeeInfo launches.
        isApproval = getActivityIntent().getBooleanExtra(EXTRA_IS_APPROVAL_MESSAGE, false);
        if (isApproval) {
            approvalData = getActivityIntent().getStringExtra(EXTRA_DATA);
            if (!TextUtils.isEmpty(approvalData)) {
                try {
                    JSONObject obj = new JSONObject(approvalData);
                    JSONObject progress_status = obj.optJSONObject("progress_status");
                    if (progress_status != null) {
                        // optInt yields 0 when "auditorId" is missing, so the id becomes "0".
                        // Example: {"progress_status":{"auditorId":42}} gives "42".
                        employeeId = String.valueOf(progress_status.optInt("auditorId"));
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; employeeId keeps its previous value.
                    e.printStackTrace();
                }
            }
        } else {
            employeeId = getActivityIntent().getStringExtra(EXTRA_ID);
        }
        // Called last, so employeeId, isApproval and approvalData are already set when the base
        // class runs.
        super.initArgs();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mIvSex.setResourceMap(UserManager.getGenderIconMap());
        permissionUtil = new PermissionUtil();
        // Example: if employeeId is "42" and the logged-in employee id is 42, the message and mail
        // buttons are both hidden.
        boolean isSelf = StringUtils.toInt((Object) employeeId) == UserManager.getEmployeeId2();
        boolean isImEnabled = AppContext.getInstance().isImEnabled();
        // Messaging needs IM to be enabled and the profile to belong to someone else; mail only
        // needs the latter.
        mBtnMessage.setVisibility(isImEnabled && !isSelf ? View.VISIBLE : View.GONE);
        mBtnMail.setVisibility(isSelf ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        // The id is sent as resolved in initArgs, which includes null or "0".
        params.put("employee_id", employeeId);
        DataManage.request("/app_employee_info", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                handleResponse(response);
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                // A request failure switches the page to the network-error state instead of
                // binding.
                showNetworkError();
            }
        });
    }

    protected OtherInfo parseOtherInfo(String body) throws HttpResponseResultException {
        return Parser.parseObject(new OtherInfo(), body);
    }

    @Override
    protected void bindData() {
        // entity holds the OtherInfo from parseResponse, so this runs only after a successful
        // load.
        String name = ((OtherInfo) entity).getName();
        mCtivAvator.setAvatar(((OtherInfo) entity).getId(), ((OtherInfo) entity).getAvatar_img(), name);
        mIvSex.setStatus(((OtherInfo) entity).getGender());
        mTvName.setText(name);
        // Example: company "A" and title "B" display as "A/B".
        mTvTitle.setText(((OtherInfo) entity).getCompany() + '/' + ((OtherInfo) entity).getTitle_name());
        mTvEmail.setText(((OtherInfo) entity).getEmail());
        mTvPhone.setText(((OtherInfo) entity).getPhone());
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        // Dispatches by comparing the clicked id with the bound views' ids; views not matched here
        // are left to the superclass call above.
        int i = v.getId();
        if (i == mIvPhone.getId()) {
            // The phone icon skips the sheet and goes straight to the permission request and the
            // call confirmation.
            permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
                @Override
                public void onGranted() {
                    callPhone();
                }
            }, Manifest.permission.CALL_PHONE);
        } else if (i == mLlEmail.getId()) {
            // The email row offers sending or copying the displayed address.
            new ActionSheetDialog(activity).build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem("发邮件", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int which) {
                                    sendEmail();
                                }
                            })
                    .addItem("复制", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int which) {
                                    copyToClipboard(mTvEmail.getText().toString());
                                }
                            })
                    .show();
        } else if (i == mLlPhone.getId()) {
            new ActionSheetDialog(activity).build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItem("拨打电话", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int which) {
                                    // Same permission-then-confirm path as tapping the phone icon.
                                    permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
                                        @Override
                                        public void onGranted() {
                                            callPhone();
                                        }
                                    }, Manifest.permission.CALL_PHONE);
                                }
                            })
                    .addItem("复制", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int which) {
                                    copyToClipboard(mTvPhone.getText().toString());
                                }
                            })
                    .addItem("保存到手机通讯录", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onItemClick(int which) {
                                    // Both contact permissions must be granted before the entry is
                                    // written.
                                    permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
                                        @Override
                                        public void onGranted() {
                                            saveToContacts();
                                        }
                                    }, PERMISSIONS);
                                }
                            })
                    .show();
        } else if (i == mBtnMessage.getId()) {
            // The id is parsed to an int; the approval JSON is forwarded only in approval mode,
            // otherwise an empty string.
            DemoHelper.startChat(this, StringUtils.toInt((Object) employeeId), isApproval ? approvalData : "");
        } else if (i == mBtnMail.getId()) {
            // Opens mail composing without passing this employee's address.
            MailAddFragment.start(activity);
        }
    }

    private void sendEmail() {
        String email = mTvEmail.getText().toString();
        // The displayed address is used both as the mailto recipient and as the CC extra.
        Uri uri = Uri.parse("mailto:" + email);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_CC, new String[]{email});
        // A chooser lets the user pick which mail app handles the intent.
        startActivity(Intent.createChooser(it, "请选择邮件类应用"));
    }

    private void callPhone() {
        // Reads the number shown on screen, that is, the value bound in bindData.
        final String phone = mTvPhone.getText().toString();
        // The call starts only from the "呼叫" button; "取消" has no listener.
        AlertPopup.showTwoButtons(activity, phone, "取消", null, "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials directly, which relies on the CALL_PHONE permission granted
                // before callPhone runs.
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                startActivity(phoneIntent);
            }
        }, true);
    }

    private void copyToClipboard(String content) {
        // Replaces the clipboard with a plain-text clip labelled "Content", then confirms with a
        // toast.
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Content", content));
        ToastUtils.show(activity, "复制成功");
    }

    /**
     * Builds the contact from the loaded entity rather than the text views, so it needs a
     * completed load.
     */
    private void saveToContacts() {
        ContentResolver resolver = activity.getContentResolver();
        ContactsManager cm = new ContactsManager(resolver);
        Contact contact = new Contact();
        contact.setName(((OtherInfo) entity).getName());
        contact.setEmail(((OtherInfo) entity).getEmail());
        contact.setNumber(((OtherInfo) entity).getPhone());
        cm.addContact(contact);
    }

    /**
     * Requested together as a single permission request before saving to contacts.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
}
