/*
 * Shows an employee profile card with entry points for editing. initArgs reads a string id from
 * the intent, loadData posts it as employee_id to /app_employee_info, and bindData fills the views
 * from the parsed OtherInfo. The edit icon and the signature row open sub-pages. The signature
 * page returns result 1005 on success, and onActivityResult turns that into a reload. An
 * upload_avatar event with status 0 also reloads the card, but only while the fragment is
 * registered between onStart and onStop.
 */
package cn.fenletro.hrbp.feature.user.card;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Contact;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.OtherInfo;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.ContactsManager;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionsActivity;
import cn.fenletro.hrbp.utils.permissions.PermissionsChecker;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.StatusImage;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserCardFragment extends LsBaseSimpleFragment {

    /**
     * Intent extra key; unlike the other-employee card, the id is read as a String and sent under
     * the literal key employee_id.
     */
    public static final String idKey = "id";
    private String userId;

    @BindView(id = R.id.iv_sex)
    private StatusImage mIvSex;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_company)
    private TextView mTvCompany;
    @BindView(id = R.id.tv_position)
    private TextView mTvPosition;
    @BindView(id = R.id.tv_signature)
    private TextView mTvSignature;
    @BindView(id = R.id.tv_personal_info)
    private TextView mTvPersonalInfo;
    @BindView(click = true, id = R.id.rl_signature)
    private ViewGroup mRlSignature;
    @BindView(click = true, id = R.id.tv_phone_number)
    private TextView mTvPhoneNumber;
    @BindView(click = true, id = R.id.iv_edit)
    private ImageView mIvEdit;
    @BindView(click = true, id = R.id.iv_left)
    private ImageView mIvBack;
    @BindView(click = true, id = R.id.ctiv_avator)
    private CircleTextImageView mCtivAvator;

    protected ListPopup popup;
    static final String[] contactsPermissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private PermissionsChecker permissionsChecker;
    /**
     * Request code for the contacts permission screen; the onActivityResult parameter is named
     * requestCodes so that this field stays visible there.
     */
    private static final int requestCode = 9527;

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseOtherInfo(response);
    }

    @Override
    protected void initArgs() {
        // A missing extra leaves userId null, and that null goes into the request parameters as
        // is.
        userId = getIntent().getStringExtra(idKey);
        super.initArgs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_card;
    }

    @Override
    protected void initViews(View mView) {
        super.initViews(mView);
        // The title bar is hidden; the layout's iv_left view handles back navigation in onClick.
        getTitleBar().getTitleBar().setVisibility(View.GONE);
        mIvSex.setResourceMap(UserManager.getGenderIconMap());
        permissionsChecker = new PermissionsChecker(mActivity);
    }

    @Override
    protected void loadData() {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("employee_id", userId);
        DataManage.request("/app_employee_info", true, null, paramMap, new RequestCallBack() {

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

    protected OtherInfo parseOtherInfo(String response) throws HttpResponseResultException {
        return Parser.parseObject(new OtherInfo(), response);
    }

    /**
     * This assumes entity is the OtherInfo built by parseOtherInfo through parseResponse.
     */
    @Override
    protected void bindData() {
        String name = ((OtherInfo) entity).getName();
        mCtivAvator.setAvatar(((OtherInfo) entity).getId(), ((OtherInfo) entity).getAvatar_img(), name);
        mIvSex.setStatus(((OtherInfo) entity).getGender());
        mTvName.setText(name);
        mTvCompany.setText(((OtherInfo) entity).getCompany());
        mTvPosition.setText(((OtherInfo) entity).getTitle_name());
        String signature = ((OtherInfo) entity).getSign();
        // When StringUtils.a returns true for the signature, a fixed placeholder text replaces it.
        if (StringUtils.a(signature)) {
            mTvSignature.setText("未设置个性签名");
        } else {
            mTvSignature.setText(signature);
        }
        mTvPhoneNumber.setText(((OtherInfo) entity).getPhone());
        mTvPersonalInfo.setText(((OtherInfo)entity).getEmail());
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == mIvBack.getId()) {
            mActivity.onBackPressed();
        } else if (vId == mIvEdit.getId()) {
            // Opens the info page with plain start rather than startForResult, so returning from
            // it does not trigger a reload through onActivityResult.
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_INFO_MAIN);
        } else if (vId == mCtivAvator.getId()) {
            Intent intent = new Intent(mActivity, ImagePreviewActivity.class);
            intent.putExtra("bundle_key_index", 0);
            // The preview receives a single-element list with only the avatar image, starting at
            // index 0.
            intent.putExtra("bundle_key_images", new ArrayList<String>(){{add(((OtherInfo) entity).getAvatar_img());}});
            mActivity.startActivity(intent);
        } else if (vId == mRlSignature.getId()) {
            Map<String, Object> params = new HashMap<>();
            // The current signature is passed under UserSignatureFragment.signKey, the key that
            // page's initArgs reads to prefill its input.
            params.put(UserSignatureFragment.signKey, ((OtherInfo) entity).getSign());
            // Request code 105 is never compared on return; onActivityResult reacts to result code
            // 1005 alone.
            LsSimpleBackActivity.startForResult(UserCardFragment.this, params, SimpleBackPage.USER_SIGNATURE, 105);
        } else if (vId == mTvPhoneNumber.getId()){
            ListPopup.Builder builder = new ListPopup.Builder(mActivity);
            // Ids 1 and 2 must match the cases of the switch in the listener below.
            builder.addItem(1, "拨打电话");
            builder.addItem(2, "保存到手机通讯录");
            popup = builder.build();
            popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent event) {
                    switch (event.getId()) {
                        case 1:
                            // The dialer is prefilled with the number text that bindData set on
                            // the view.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mTvPhoneNumber.getText().toString()));
                            startActivity(intent);
                            break;
                        case 2:
                            // Lacking either contacts permission defers the save until
                            // onActivityResult sees this fragment's request code 9527.
                            if (permissionsChecker.lacksPermissions(contactsPermissions)) {
                                PermissionsActivity.startForResult(UserCardFragment.this, requestCode, UserCardFragment.contactsPermissions);
                            } else {
                                saveContact();
                            }
                            break;
                    }
                    // Runs after any item id, so every click closes the popup.
                    popup.dismiss();
                }
            });
            popup.show();
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCodes, int resultCode, Intent data) {
        // This check comes before the request code check, so any child returning 1005 reloads the
        // card, as the signature page does after a successful update.
        if (resultCode == 1005) {
            loadData();
        } else if (requestCodes == requestCode) {
            // 0 from PermissionsActivity lets the save proceed; any other result shows the failure
            // toast instead.
            if (resultCode == 0) {
                saveContact();
            } else {
                ToastUtils.show(mActivity, "获取相关权限失败！");
            }
        }
        super.onActivityResult(requestCodes, resultCode, data);
    }

    //保存联系人
    private void saveContact() {
        // Writes the loaded name, email and phone as a new contact through a ContactsManager built
        // over the activity's ContentResolver.
        ContactsManager contactsManager = new ContactsManager(mActivity.getContentResolver());
        Contact contact = new Contact();
        contact.setName(((OtherInfo) entity).getName());
        contact.setEmail(((OtherInfo) entity).getEmail());
        contact.setNumber(((OtherInfo) entity).getPhone());
        contactsManager.addContact(contact);
    }

    @Override
    public void onStart() {
        // Registration is paired with the unregister in onStop. This keeps avatar events
        // from reaching a stopped fragment and avoids registering twice on restart.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Only status 0 triggers a reload; an upload_avatar event with any other status is ignored.
     */
    @Subscriber(tag = "upload_avatar")
    protected void acceptEventBus(AndroidBUSBean bean) {
        switch (bean.getStatus()) {
            case 0:
                loadData();
                break;
        }
    }
}
