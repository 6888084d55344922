/*
 * Shows a field-work check-in form and posts it to the server. start packs the place and photo
 * flags, customer type and coordinates into a map, and readArguments reads the same keys back from
 * the activity intent. initView stamps the current time, preselects the customer type and shows
 * the name row and add-photo button only when the flags ask for them. The customer-history and
 * camera screens report back through onActivityResult, which fills in the customer name or the
 * captured image path. submit checks the required fields, guards against double posting with the
 * submitting and submitted pair, and on success deletes the local image and finishes with result
 * 1023.
 */
package cn.fenletro.hrbp.feature.fieldwork.card;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.FileUtil;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

/**
 * 外勤签到
 */
public class FieldWorkSignFragment extends LsBaseFragment {
    /**
     * Keys shared by start, readArguments and onActivityResult; the last two are read from the
     * results of the customer-history and camera screens.
     */
    public final static String IS_PLACE_KEY = "is_place";
    public final static String IS_PHOTO_KEY = "is_photo";
    public final static String CUSTOM_TYPE_KEY = "custom_type";
    public final static String LOCATION_KEY = "location";
    public final static String LATITUDE_KEY = "latitude";
    public final static String LONGITUDE_KEY = "longitude";
    public final static String CUSTOM_NAME_KEY = "custom_name";
    public final static String IMG_DATA_KEY = "img_data";

    /**
     * Both are requested together, and the camera screen opens only from the grant callback.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private PermissionUtil permissionUtil;

    private boolean isPlace;
    private boolean isPhoto;// 是否上传图片
    // 客户类别(1:新客户；0：老客户)
    private int customType;
    private String location;
    /**
     * Both stay 0 when the caller passed no coordinates, and they are posted as they are.
     */
    private double latitude = 0, longitude = 0;

    /**
     * Fixed once in initView; the same value is shown as HH:mm and passed to the camera screen.
     */
    private long timestamp;// 当前的时间戳
    /**
     * Null or empty means no photo. It is set only after Glide has loaded the returned image, and
     * it is reset to an empty string on delete.
     */
    private String imagePath;

    /**
     * submitting blocks re-entry into submit, and submitted keeps it set after success so the
     * finishing screen cannot post again.
     */
    private boolean submitting;// 正在提交
    private boolean submitted; //成功提交

    @BindView(id = R.id.tv_time)
    /** 签到的时间 */
    private TextView mTvTime;

    @BindView(id = R.id.tv_location)
    /** 位置 */
    private TextView mTvLocation;

    @BindView(id = R.id.rg_customers)
    /** 客户类别 */
    private RadioGroup mRgCustomers;

    @BindView(id = R.id.btn_customers_new)
    /** 新客户 */
    private RadioButton mRbNew;

    @BindView(id = R.id.btn_customers_old)
    /** 老客户 */
    private RadioButton mRbOld;

    @BindView(click = true, id = R.id.btn_customer_select)
    /** 选择客户 */
    private TextView mBtnCustomerSelect;

    @BindView(id = R.id.ll_customer_name)
    /** 客户名称 */
    private ViewGroup mLlCustomerName;

    @BindView(id = R.id.edt_customer_name)
    /** 客户名称 */
    private EditText mEdtCustomerName;

    @BindView(click = true, id = R.id.btn_add)
    /** 添加图片 */
    private ImageView mBtnAdd;

    @BindView(id = R.id.rl_img)
    /** 见证图片 */
    private ViewGroup mRlImg;

    @BindView(click = true, id = R.id.btn_delete)
    /** 删除图片 */
    private ImageView mBtnDelete;

    @BindView(click = true, id = R.id.iv_img)
    /** 当前页面需要显示的图片 */
    private ImageView mIvImg;

    @BindView(id = R.id.edt_remark)
    /** 签到备注 */
    private EditText mEdtRemark;

    /**
     * Uses request code 123. For example, start(this, true, false, 0, ...) opens the form with the
     * name row shown, no photo required and the old-customer option preselected.
     */
    public static void start(Fragment fragment, boolean isPlace, boolean isPhoto, int type, String location, double latitude, double longitude) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(IS_PLACE_KEY, isPlace);
        bundle.put(IS_PHOTO_KEY, isPhoto);
        bundle.put(CUSTOM_TYPE_KEY, type);
        bundle.put(LOCATION_KEY, location);
        bundle.put(LATITUDE_KEY, latitude);
        bundle.put(LONGITUDE_KEY, longitude);
        LsSimpleBackActivity.startForResult(fragment, bundle, SimpleBackPage.FIELDWORK_SIGN, 123);
    }

    @Override
    protected void readArguments() {
        // The booleans default to false, which hides the name row and the photo button. The
        // customer type defaults to 1, meaning new.
        isPlace = getActivityIntent().getBooleanExtra(IS_PLACE_KEY, false);
        isPhoto = getActivityIntent().getBooleanExtra(IS_PHOTO_KEY, false);
        customType = getActivityIntent().getIntExtra(CUSTOM_TYPE_KEY, 1);
        location = getActivityIntent().getStringExtra(LOCATION_KEY);
        latitude = getActivityIntent().getDoubleExtra(LATITUDE_KEY, 0);
        longitude = getActivityIntent().getDoubleExtra(LONGITUDE_KEY, 0);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_sign;
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        permissionUtil = new PermissionUtil();
        // 标题
        getTitleBuilder().setRightText("提交")
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });

        timestamp = System.currentTimeMillis();
        mTvTime.setText(DateUtils.formatTime(timestamp, "HH:mm"));
        mTvLocation.setText(location);
        // Any customType other than 1 checks the old-customer button, and the listener below keeps
        // customType at 1 or 0 afterwards.
        mRgCustomers.check((customType == 1 ? mRbNew : mRbOld).getId());
        mRgCustomers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                customType = checkedId == mRbNew.getId() ? 1 : 0;
            }
        });
        mLlCustomerName.setVisibility(isPlace ? View.VISIBLE : View.GONE);
        // The select-customer button is hidden for new customers. Later radio changes move it only
        // when isPlace is true; otherwise it keeps this initial visibility.
        mBtnCustomerSelect.setVisibility(customType == 1 ? View.GONE : View.VISIBLE);
        if (isPlace) {
            mRbOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mBtnCustomerSelect.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });;
        }
        mBtnAdd.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
    }

    /**
     * 提交签到
     */
    private void submit() {
        hideKeyboard();
        // Returns silently while a post is in flight, and also after success, because submitted
        // keeps submitting true.
        if (submitting) {
            return;
        }
        // initView always preselects one button, so this only guards the case where the group ends
        // up unchecked.
        if (!mRbNew.isChecked() && !mRbOld.isChecked()) {
            ToastUtils.show(activity, "请选择客户类别");
            return;
        }
        // Read even when the name row is hidden, so a name filled in from the history screen is
        // still posted when it is non-empty.
        String name = mEdtCustomerName.getText().toString();
        if (isPlace && TextUtils.isEmpty(name)) {
            ToastUtils.show(activity, "请填写客户名称");
            return;
        }
        if (isPhoto && TextUtils.isEmpty(imagePath)) {
            ToastUtils.show(activity, "请拍照上传外勤图片");
            return;
        }
        // Set before the dialog and the request so that a second tap cannot start another post;
        // onCompleted clears it unless the post succeeded.
        submitting = true;
        showLoadingDialog();
        Map<String, Object> para = new HashMap<>();
        para.put("place", location);
        para.put("latitude", latitude);
        para.put("longitude", longitude);
        para.put("type", customType);
        if (!TextUtils.isEmpty(name)) {
            para.put("name", name);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            // The photo travels in the parameter map as the encoded file together with its
            // extension.
            para.put("upload_file", DataManage.encodeFile(new File(imagePath)));
            para.put("upload_file_ext", DataManage.getFileExtension(new File(imagePath)));
        }
        String remark = mEdtRemark.getText().toString();
        if (!TextUtils.isEmpty(remark)) {
            para.put("remark", remark);
        }
        // onNext branches on the response code: 0 means success, -2 shows the offline alert and
        // retries, -3 means the name already exists, and any other code shows the server message.
        DataManage.post("/legwork_sign", true, null, para, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(response);
                    int code = result.getCode();
                    if (code == 0) {
                        submitted = true;
                        // The local photo is removed only after the server accepts it, so a failed
                        // post keeps it for a retry.
                        if (!TextUtils.isEmpty(imagePath)) {
                            FileUtil.delete(imagePath);
                        }
                        //提交成功
                        activity.setResult(1023);
                        activity.finish();
                    } else if (result.getCode() == -2) {
                        // Once the login alert reports that it has finished, submit runs again
                        // with the form as it stands.
                        LoginUtils.showOfflineAlert(activity, result.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                submit();
                            }
                        });
                    } else if (code == -3) { // 客户名称已存在（需改成老客户）
                        // The customer type is not changed automatically; the user must switch to
                        // old customer and submit again.
                        AlertPopup.showWithTitle(activity, "提交失败", "该客户名称已存在历史拜访记录中，请将客户类别更改为老客户", "确定", null, false);
                    } else {
                        //提示错误给用户
                        ToastUtils.show(activity, result.getMsg());

                    }
                } catch (JSONException e) {
                    // An unparsable body shows a generic error and leaves the form open for
                    // another try.
                    ToastUtils.show(activity, "服务器返回数据错误");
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
                // After success submitting stays true, so taps made while the activity is
                // finishing do nothing.
                if (!submitted) {
                    submitting = false;
                }
                // The loading dialog is dismissed on every outcome.
                dismissDialog();
            }
        });
    }

    @Override
    public void onViewClicked(View v) {
        super.onViewClicked(v);
        int id = v.getId();
        if (id == mBtnCustomerSelect.getId()) {
            FieldWorkCustomHistory.openCustomHistory(this);
        } else if (id == mBtnAdd.getId()) {
            // The camera screen receives the form's timestamp and location.
            permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
                @Override
                public void onGranted() {
                    FieldWorkCameraFragment.start(FieldWorkSignFragment.this, timestamp, location);
                }
            },PERMISSIONS);
        } else if (id == mBtnDelete.getId()) {
            // Restores the add button, hides the preview, deletes the file and clears the path, so
            // submit treats the form as having no photo.
            mBtnAdd.setVisibility(View.VISIBLE);
            mRlImg.setVisibility(View.GONE);
            FileUtil.delete(imagePath);
            imagePath = "";
        } else if (id == mIvImg.getId()) {/** 当前页面需要显示的图片 */
            // The preview opens only when a photo exists, passing a one-image list starting at
            // index 0.
            if (!TextUtils.isEmpty(imagePath)) {
                Intent intent = new Intent(activity, ImagePreviewActivity.class);
                intent.putExtra("bundle_key_index", 0);
                intent.putExtra("bundle_key_images", new ArrayList<String>() {{
                    add(imagePath);
                }});
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode alone, without checking requestCode: 1024 carries a customer name
        // and 1025 an image path.
        if (resultCode == 1024) {
            if (data != null) {
                String name = data.getStringExtra(CUSTOM_NAME_KEY);
                mEdtCustomerName.setText(name);
            }
        } else if (resultCode == 1025) {
            if (data != null) {
                final String imageData = data.getStringExtra(IMG_DATA_KEY);
                if (!TextUtils.isEmpty(imageData)) {
                    // imagePath is stored only once Glide reports the image ready, so a failed
                    // load leaves the add button visible and no photo attached.
                    Glide.with(activity)
                            .load(imageData)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    mBtnAdd.setVisibility(View.GONE);
                                    mRlImg.setVisibility(View.VISIBLE);
                                    imagePath = imageData;
                                    // Returning false lets Glide still put the image into mIvImg.
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(mIvImg);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
