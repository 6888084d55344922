/*
 * Shows one employee's profile card and lets the user act on it. The employee id arrives as a
 * string extra, loadData posts it to the employee-info endpoint, and the reply is parsed into an
 * OtherInfo that bindData spreads over the avatar, gender icon, name, company/title line, email
 * and phone. Taps on the email or phone rows open action sheets to mail, dial, copy or save to the
 * phone's contacts. Saving first checks the contacts permissions and may go through a permission
 * screen whose result comes back in onActivityResult. The message button opens a private chat
 * keyed by the same id.
 */
package cn.fenletro.hrbp.expect.contact;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionsActivity;
import cn.fenletro.hrbp.utils.permissions.PermissionsChecker;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.StatusImage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class EmployeeInfoFragment extends LsBaseSimpleFragment {

    //region var

    public static final String EXTRA_ID = "id";
    /**
     * Kept as a string from the intent and sent unchanged as the employee_id request parameter and
     * as the chat target id.
     */
    private String employeeId;
    @BindView(id = R.id.ctiv_avator) private CircleTextImageView mCtivAvator;
    @BindView(id = R.id.iv_sex) private StatusImage mIvSex;
    @BindView(id = R.id.tv_name) private TextView mTvName;
    @BindView(id = R.id.tv_title) private TextView mTvTitle;
    @BindView(click = true, id = R.id.ll_email) private ViewGroup mLlEmail;
    @BindView(id = R.id.tv_email) private TextView mTvEmail;
    @BindView(click = true, id = R.id.ll_phone) private ViewGroup mLlPhone;
    @BindView(id = R.id.tv_phone) private TextView mTvPhone;
    @BindView(click = true, id = R.id.iv_phone) private ImageView mIvPhone;
    @BindView(click = true, id = R.id.btn_message) private TextView mBtnMessage;

    /**
     * Only this request code is handled in onActivityResult; any other code falls through to the
     * base class untouched.
     */
    private static final int PERMISSION_REQUEST_CODE = 9527;
    /**
     * Both contact permissions are checked together, so a missing one sends the user to the
     * permission screen.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    /**
     * Created in initViews, so the save-to-contacts sheet item depends on initViews having run
     * before any click.
     */
    private PermissionsChecker permissionsChecker;

    //region  init

    public static void openEmployeeInfo(Activity activity, int employeeId) {
        // Int ids are turned into their decimal string, e.g. 42 becomes "42", so both overloads
        // open the page with the same extra type.
        openEmployeeInfo(activity, String.valueOf(employeeId));
    }

    public static void openEmployeeInfo(Activity activity, String employeeId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(EXTRA_ID, employeeId);
        // The map becomes the page arguments, and SimpleBackPage.EMPLOYEE_INFO picks this fragment
        // as the page to host.
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.EMPLOYEE_INFO);
    }

    /**
     * Reads the id from the hosting activity's intent and stores it before handing over to the
     * base class.
     */
    @Override
    protected void loadArguments() {
        this.employeeId = getActivityIntent().getStringExtra(EXTRA_ID);
        super.loadArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_employee_info;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The gender icon map set here is what lets setStatus in bindData turn the returned gender
        // value into an icon.
        mIvSex.setResourceMap(UserManager.getGenderIconMap());

        permissionsChecker = new PermissionsChecker(activity);
    }

    /**
     * Asks the server for the profile of employeeId; a reply goes to handleResponse, and a failed
     * request shows the network error state.
     */
    @Override
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("employee_id", employeeId);

        DataManage.request("/app_employee_info", true, null, map, new RequestCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                handleResponse(str);
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                showNetworkError();
            }
        });
    }

    //endregion

    //region fill data

    protected OtherInfo parseOtherInfo(String json) throws HttpResponseResultException {
        // Fills a fresh OtherInfo from the JSON and lets HttpResponseResultException propagate
        // when the reply cannot be turned into one.
        return Parser.parseObject(new OtherInfo(), json);
    }

    /**
     * bindData, saveToContacts and the message button all cast entity to OtherInfo, so this parser
     * has to keep returning that type.
     */
    @Override
    protected Entity parseResponse(String json) throws HttpResponseResultException {
        return parseOtherInfo(json);
    }

    /**
     * Takes every field from the parsed entity; the name is read once and used for both the avatar
     * and the name label.
     */
    @Override
    protected void bindData() {
        String username = ((OtherInfo) entity).getName();
        mCtivAvator.setUserAvatar(((OtherInfo) entity).getId(), ((OtherInfo) entity).getAvatar_img(), username);
        mIvSex.setStatus(((OtherInfo) entity).getGender());
        mTvName.setText(username);
        // Company and job title share one line, e.g. company "Acme" and title "Engineer" show as
        // "Acme/Engineer".
        mTvTitle.setText(((OtherInfo) entity).getCompany() + "/" + ((OtherInfo) entity).getTitle_name());
        mTvEmail.setText(((OtherInfo) entity).getEmail());
        mTvPhone.setText(((OtherInfo) entity).getPhone());
    }

    //endregion

    //region callback
    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view's id with a bound view, and super.onClick still
        // runs after any branch.
        int viewId = view.getId();
        if (viewId == mIvPhone.getId()) {
            callPhone();
        } else if (viewId == mLlEmail.getId()) {
            // Both email actions read the address from the email label, so they act on whatever
            // bindData last put there.
            new ActionSheetDialog(activity).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("发邮件", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            sendEmail();
                        }
                    })
                    .addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            copyToClipboard(mTvEmail.getText().toString());
                        }
                    })
                    .show();
        } else if (viewId == mLlPhone.getId()) {

            // The phone sheet offers dialing, copying the displayed number, and saving the whole
            // profile to the device contacts.
            new ActionSheetDialog(activity).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("拨打电话", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            callPhone();
                        }
                    })
                    .addSheetItem("复制", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            copyToClipboard(mTvPhone.getText().toString());
                        }
                    })
                    .addSheetItem("保存到手机通讯录", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int position) {
                            // Saving needs the contacts permissions. If one is missing, the permission screen
                            // opens and saving resumes in onActivityResult.
                            if (permissionsChecker.lacksPermissions(PERMISSIONS)) {
                                PermissionsActivity.startForResult(EmployeeInfoFragment.this, PERMISSION_REQUEST_CODE, PERMISSIONS);
                            } else {
                                saveToContacts();
                            }
                        }
                    })
                    .show();
        } else if (viewId == mBtnMessage.getId()) {
            // Chat title comes from the loaded profile, so this branch relies on bindData data
            // already being present.
            RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(employeeId), ((OtherInfo) entity).getName());
        }
        super.onClick(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission screen reports back with PERMISSION_REQUEST_CODE; on success saving
        // resumes, otherwise the user gets a toast.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // 0: the requested permissions were granted
            if (resultCode == 0) {
                saveToContacts();
            } else {
                ToastUtils.show(activity, "获取相关权限失败！");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region send mail

    private void sendEmail() {
        // The address comes from the label text, and a chooser lets the user pick which mail app
        // receives the mailto intent.
        String emailStr = mTvEmail.getText().toString();
        Uri mailto = Uri.parse("mailto:" + emailStr);
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailto);
        intent.putExtra(Intent.EXTRA_CC, new String[]{emailStr});
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    //endregion

    //region call phone

    private void callPhone() {
        // A two-button popup shows the number; cancel has no listener, and only the call button
        // opens the dialer.
        final String phone = mTvPhone.getText().toString();
        AlertPopup.showTwoButtons(activity, phone, "取消", null, "呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        }, true);
    }

    //endregion

    //region copy

    private void copyToClipboard(String str) {
        // Puts the given text on the system clipboard as plain text, then confirms with a toast.
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Content", str);
        clipboard.setPrimaryClip(clip);
        ToastUtils.show(activity,"复制成功");
    }

    //endregion

    //region save
    private void saveToContacts() {
        // Builds the contact from the parsed profile rather than from the labels and hands it to
        // ContactsManager, which writes through the activity's content resolver.
        ContactsManager contactsManager = new ContactsManager(activity.getContentResolver());
        Contact contact = new Contact();
        contact.setName(((OtherInfo) entity).getName());
        contact.setEmail(((OtherInfo) entity).getEmail());
        contact.setNumber(((OtherInfo) entity).getPhone());
        contactsManager.addContact(contact);
    }
    //endregion

}
