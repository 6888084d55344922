/*
 * Shows the signed-in employee's profile and lets them change email, address and avatar. loadData
 * fetches the profile and hands the body to handleResponse, and bindData reads the MainInfo that
 * parseResponse produces from entity to fill the views and refresh the RongIM user cache. Avatar
 * changes run as a chain of requests tied together by request codes in onActivityResult: a
 * permission check, an action sheet, the image selector, the system crop activity, and finally an
 * upload. Email and address are edited in an InputPopup and posted to the server. Section rows
 * open detail pages, and coming back from one with request code 110 reloads the profile.
 */
package cn.fenletro.hrbp.feature.user.info;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionsActivity;
import cn.fenletro.hrbp.utils.permissions.PermissionsChecker;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.StatusImage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.popup.InputPopup;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;

public class UserInfoMainFragment extends LsBaseSimpleFragment implements ActionSheetDialog.OnSheetItemClickListener {
    /**
     * Request code for the crop activity; onActivityResult uploads the cropped file only when that
     * result is RESULT_OK.
     */
    public static final int REQUEST_CROP = 2;
    /**
     * Passed from showInputPopup to updateField to choose both the server key that is sent and the
     * text view that is updated on success.
     */
    private static final int CODE_EMAIL = 4097;
    private static final int CODE_ADDRESS = 4098;
    /**
     * Four spaces placed between the gender name and the passport in the basic info line.
     */
    private static final String SEPARATOR = "    ";
    /**
     * Request code for PermissionsActivity; its result decides whether the picker sheet opens.
     */
    private static final int REQUEST_PERMISSION = 9527;

    /**
     * Both must be granted before the avatar flow starts, since it may take a photo and writes the
     * crop output to external storage.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionsChecker permissionsChecker;

    /**
     * Source image for the crop, set in cropImage from the selected path.
     */
    private Uri photoUri;
    /**
     * File the crop activity writes to; it is kept in a field because it is only read back when
     * the crop result arrives in onActivityResult.
     */
    private Uri cropOutputUri;
    @BindView(id = R.id.rv_avator, click = true)
    private CircleTextImageView mCtivAvator;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.iv_sex)
    private StatusImage mIvSex;
    @BindView(id = R.id.tv_company)
    private TextView mTvCompany;
    @BindView(id = R.id.tv_position)
    private TextView mTvPosition;
    @BindView(id = R.id.tv_cellphone, click = true)
    private TextView mTvCellPhone;
    @BindView(id = R.id.tv_email, click = true)
    private TextView mTvEmail;
    @BindView(id = R.id.tv_address, click = true)
    private TextView mTvAddress;
    @BindView(id = R.id.tv_basic_info)
    private TextView mTvBasicInfo;
    @BindView(id = R.id.tv_work_info)
    private TextView mTvWorkInfo;
    @BindView(id = R.id.tv_education_info)
    private TextView mTvEducationInfo;
    @BindView(id = R.id.tv_family_info)
    private TextView mTvFamilyInfo;

    @BindView(id = R.id.ll_info_basic, click = true)
    private ViewGroup mLlInfoBasic;
    @BindView(id = R.id.ll_info_work, click = true)
    private ViewGroup mLlInfoWork;
    @BindView(id = R.id.ll_info_education, click = true)
    private ViewGroup mLlInfoEducation;
    @BindView(id = R.id.ll_info_family, click = true)
    private ViewGroup mLlInfoFamily;

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseMainInfo(response);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_mian_info;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        mIvSex.setResourceMap(UserManager.getGenderIconMap());
        // Created here because onClick needs it before the avatar flow can start.
        permissionsChecker = new PermissionsChecker(activity);
    }

    @Override
    protected void loadData() {
        // No parameters are sent; success passes the raw body to handleResponse, and failure
        // switches to the network error state.
        DataManage.request("/app_employee_token_info", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                showNetworkError();
            }
        });
    }

    protected MainInfo parseMainInfo(String response) throws HttpResponseResultException {
        return Parser.parseObject(new MainInfo(), response);
    }

    protected void showError(int errorType) {
        emptyLayout.setErrorType(errorType);
    }

    @Override
    protected void bindData() {
        // entity holds the MainInfo built by parseResponse, so every getter here is reached
        // through a cast.
        String name = ((MainInfo) entity).getName();
        mCtivAvator.setAvatar(((MainInfo) entity).getId(), ((MainInfo) entity).getAvatar_img(), name);
        mIvSex.setStatus(((MainInfo) entity).getGender());
        mTvName.setText(name);
        mTvCompany.setText(((MainInfo) entity).getOrganize_name());
        mTvPosition.setText(((MainInfo) entity).getTitle_name());
        mTvCellPhone.setText(((MainInfo) entity).getPhone());
        mTvEmail.setText(((MainInfo) entity).getEmail());
        mTvAddress.setText(((MainInfo) entity).getAddress());

        // Example: gender name X and passport Y show as "X    Y"; a null on either side appears as
        // the text null through string concatenation.
        String basicInfo = ((MainInfo) entity).getGender_name() + SEPARATOR + ((MainInfo) entity).getPassport();
        mTvBasicInfo.setText(basicInfo);

        mTvWorkInfo.setText(((MainInfo) entity).getWorkStr());

        mTvEducationInfo.setText(((MainInfo) entity).getEduStr());

        mTvFamilyInfo.setText(((MainInfo) entity).getFamilyStr());

        // An empty avatar is turned into an empty string so that Uri.parse is never given null.
        UserInfo userInfo = new UserInfo(String.valueOf(((MainInfo) entity).getId()), name, Uri
                .parse(TextUtils.isEmpty(((MainInfo) entity).getAvatar_img()) ? "" : ((MainInfo) entity).getAvatar_img()));
        // Keeps the chat library's cached name and avatar in step with the freshly loaded profile.
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mCtivAvator.getId()) {
            // If camera or storage permission is missing, the flow goes through
            // PermissionsActivity, and the sheet opens later from onActivityResult.
            if (permissionsChecker.lacksPermissions(PERMISSIONS)) {
                PermissionsActivity.startForResult(this, REQUEST_PERMISSION, PERMISSIONS);
            } else {
                showPickerSheet();
            }

        } else if (id == mTvCellPhone.getId()) {
            LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_CHANGE_PHONE_LOGIN);
        } else if (id == mTvEmail.getId()) {
            // The current text is the popup's starting value; both email and address are limited
            // to 30 characters.
            showInputPopup(CODE_EMAIL, "邮箱", mTvEmail.getText().toString(), 30, "请填写邮箱！");

        } else if (id == mTvAddress.getId()) {
            showInputPopup(CODE_ADDRESS, "地址", mTvAddress.getText().toString(), 30, "请填写地址！");

        } else if (id == mLlInfoBasic.getId()) {
            Map<String, Object> data = new HashMap<>();
            // CHECK passes the section's review flag to the detail page; request code 110 makes
            // onActivityResult reload the profile on return.
            data.put("CHECK", ((MainInfo) entity).isChecking());
            LsSimpleBackActivity.startForResult(this, data, SimpleBackPage.USER_INFO_DETAIL, 110);

        } else if (id == mLlInfoWork.getId()) {
            Map<String, Object> work = new HashMap<>();
            // MODE tells the shared USER_INFO_OTHER page which section to show: 3 here, 1 for
            // education, 2 for family.
            work.put("MODE", 3);
            work.put("CHECK", ((MainInfo) entity).isWorkCheck());
            LsSimpleBackActivity.startForResult(this, work, SimpleBackPage.USER_INFO_OTHER, 110);

        } else if (id == mLlInfoEducation.getId()) {
            Map<String, Object> data = new HashMap<>();
            data.put("MODE", 1);
            data.put("CHECK", ((MainInfo) entity).isEduCheck());
            LsSimpleBackActivity.startForResult(this, data, SimpleBackPage.USER_INFO_OTHER, 110);

        } else if (id == mLlInfoFamily.getId()) {
            Map<String, Object> data = new HashMap<>();
            data.put("MODE", 2);
            data.put("CHECK", ((MainInfo) entity).isFamilyCheck());
            LsSimpleBackActivity.startForResult(this, data, SimpleBackPage.USER_INFO_OTHER, 110);

        }
        // The base class still receives every click after the branches above.
        super.onClick(v);
    }

    /**
     * validate returns true only in the branch that sends the update; the other two branches show
     * a toast and return false.
     */
    private void showInputPopup(final int code, final String title, String text, final int length, final String msg) {
        new InputPopup(activity).setTitle(title)
                .setInputText(text)
                .setResultListener(new InputPopup.OnInputResultListener() {
                    @Override
                    public boolean validate(String result) {
                        boolean shouldDismiss = false;
                        if (StringUtils.a(result)) {
                            ToastUtils.show(activity, msg);
                        } else if (result.length() > length) {
                            ToastUtils.show(activity, title + "不能超过" + length + "个字！");
                        } else {
                            shouldDismiss = true;
                            // The request starts as soon as the input passes; the text view
                            // changes only when the server replies with code 0.
                            updateField(code, result);
                        }
                        return shouldDismiss;
                    }
                }).show();
    }

    private void updateField(final int code, final String value) {
        // Exactly one key is put, chosen by code; the address is sent under household.
        final Map<String, Object> data = new HashMap<>();
        if (code == CODE_EMAIL) {
            data.put("email", value);
        } else if (code == CODE_ADDRESS) {
            data.put("household", value);
        }

        // The dialog opened here is dismissed in onFinish.
        showLoadingDialog();
        DataManage.request("/app_employee_info_update", true, null, data, new RequestCallBack() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse resultResponse = Parser.parseCommonHttpPostResponse(response);
                    // On code 0 the text view is set to the sent value directly instead of
                    // reloading the whole profile.
                    if (resultResponse.getCode() == 0) {
                        ToastUtils.show(activity, "修改成功!");
                        if (code == CODE_EMAIL) {
                            mTvEmail.setText(value);
                        } else if (code == CODE_ADDRESS) {
                            mTvAddress.setText(value);
                        }
                    } else {
                        // LoginUtils.login runs, and on success updateField is called again with
                        // the same code and value; the message toast below still shows for every
                        // non-zero code.
                        if (resultResponse.getCode() == -2) {//登陆失效
                            LoginUtils.login(activity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    updateField(code, value);
                                }
                            });
                        }
                        ToastUtils.show(activity, resultResponse.getMsg().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });

    }

    /**
     * onSheetItemClick maps which 1 to the selector without the camera jump and 2 to the camera
     * jump, so these items pair with those numbers in order.
     */
    private void showPickerSheet() {
        new ActionSheetDialog(activity)
                .builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("选择相册图片", ActionSheetDialog.SheetItemColor.Blue, this)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, this)
                .show();
    }

    @Override
    public void onSheetItemClick(int which) {
        switch (which) {
            case 1:
                openImagePicker(false);
                break;
            case 2:
                openImagePicker(true);
                break;
            default:
                break;
        }
    }

    /**
     * Both choices open the same selector limited to one image; jump_camera decides whether it
     * goes straight to the camera. Request code 1 is what makes onActivityResult pass the chosen
     * path to cropImage.
     */
    private void openImagePicker(boolean jumpCamera) {
        ArrayList<String> list = new ArrayList<>();
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("jump_camera", jumpCamera);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        // An empty default list means nothing is preselected.
        intent.putStringArrayListExtra("default_list", list);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a null intent stops this step; the first entry of select_result is the single path
        // that was chosen.
        if (requestCode == 1) {
            if (data == null) {
                return;
            }
            cropImage(data.getStringArrayListExtra("select_result").get(0));
        }

        // A cancelled or failed crop leaves the avatar unchanged.
        if (requestCode == REQUEST_CROP) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // cropOutputUri was set by cropImage before the crop activity started.
            uploadAvatar(this.cropOutputUri.getPath());
        } else if (requestCode == REQUEST_PERMISSION) {
            // A result code of 0 reopens the picker sheet; any other code shows a failure toast.
            if (resultCode == 0) {
                showPickerSheet();
            } else {
                ToastUtils.show(activity, "获取相关权限失败！");
            }
        } else if (requestCode == 110) {
            // Any return from a section page reloads the profile, whatever its result code.
            loadData();
        }
    }

    /**
     * Starts the system crop action on the chosen file, asking for a square 1:1 JPEG at 500x500
     * written to upload/<current millis>.jpg on external storage.
     */
    public void cropImage(String path) {
        photoUri = Uri.fromFile(new File(path));
        final String bitmapImgPath = Environment.getExternalStorageDirectory() + "/upload";
        File file = new File(bitmapImgPath);
        // mkdir creates only the last folder level, under the external storage root.
        if (!file.exists()) {
            file.mkdir();
        }
        this.cropOutputUri = Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), "/upload/" + System.currentTimeMillis() + ".jpg"));

        final Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(photoUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 500);
        cropIntent.putExtra("outputY", 500);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        // With return-data false, the crop writes to EXTRA_OUTPUT instead of returning a bitmap in
        // the result intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(cropIntent, REQUEST_CROP);
    }

    private void uploadAvatar(final String path) {
        // An empty path skips the upload entirely and shows no message.
        if (!TextUtils.isEmpty(path)) {
            Map<String, Object> data = new HashMap<>();
            // The file is sent encoded together with its extension, both produced by DataManage.
            data.put("upload_file", DataManage.encodeFile(new File(path)));
            data.put("upload_file_ext", DataManage.getFileExtension(new File(path)));

            showLoadingDialog();
            DataManage.request("/app_employee_avatar_upload", true, null, data, new RequestCallBack() {

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        CommonHttpPostResponse resultResponse = Parser.parseCommonHttpPostResponse(response);
                        if (resultResponse.getCode() == 0) {
                            // Tells listeners on the upload_avatar tag that the avatar changed.
                            EventBus.getDefault().post(new AndroidBUSBean(0), "upload_avatar");
                            // The response data is taken as the new avatar URL and shown at once,
                            // without reloading the profile.
                            String a_url = (String) resultResponse.getData();
                            mCtivAvator.setAvatar(((MainInfo) entity).getId(), a_url, ((MainInfo) entity).getName());

                            UserInfo userInfo = new UserInfo(String.valueOf(((MainInfo) entity).getId()), ((MainInfo) entity).getName(), Uri.parse(TextUtils.isEmpty(a_url) ? "" : a_url));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);

                            ToastUtils.show(activity, "修改成功!");
                        } else {
                            // After a successful login the same path is uploaded again.
                            if (resultResponse.getCode() == -2) {//登陆失效
                                LoginUtils.login(activity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        uploadAvatar(path);
                                    }
                                });
                            }
                            ToastUtils.show(activity, resultResponse.getMsg());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    super.onFailure(errorMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the loading dialog opened before the request.
                    dismissDialog();
                }
            });

        }
    }

}
