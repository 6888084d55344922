/*
 * Edits an existing group's name and avatar, starting from the id, avatar URL and name passed as
 * intent extras and shown in the layout also used for group creation. Avatar choice follows the
 * same chain as creation: permission check, action sheet, single-image selector and system crop,
 * with onActivityResult routing each result by request code and avatarPath holding the cropped
 * file. updateGroup posts group_id and only the changed fields to /im_group_update. It then
 * refreshes RongIM's cached group info from the response, finishes with result 1015, and on code
 * -2 logs in and tries again.
 */
package cn.fenletro.hrbp.im.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionsActivity;
import cn.fenletro.hrbp.utils.permissions.PermissionsChecker;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class GroupEditFragment extends LsBaseFragment implements ActionSheetDialog.OnSheetItemClickListener {
    /**
     * Extra keys the caller fills in; a missing extra leaves the matching field null because
     * getStringExtra returns null.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_AVATAR = "avatar";
    public static final String EXTRA_NAME = "name";
    /**
     * The caller's original name; updateGroup compares the edited text with it to decide whether
     * group_name is sent.
     */
    private String groupId;
    private String avatarUrl;
    private String groupName;

    @BindView(id = R.id.rv_avatar, click = true) private CircleTextImageView mCtivAvatar;
    @BindView(id = R.id.edt_name, click = true) private EditText mEdtName;
    @BindView(id = R.id.btn_confirm, click = true) private TextView mBtnConfirm;
    /**
     * Set only by a successful crop; while it is empty, no avatar upload fields are sent.
     */
    private String avatarPath;

    @Override
    protected void a() {
        groupId = getIntent().getStringExtra(EXTRA_ID);
        avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR);
        groupName = getIntent().getStringExtra(EXTRA_NAME);
        super.a();
    }
    @Override
    protected int getLayoutId() {
        // Reuses the group-creation layout, so that layout must keep the rv_avatar, edt_name and
        // btn_confirm ids bound above.
        return R.layout.fragment_group_add;
    }

    @Override
    protected void a(View view) {
        super.a(view);
        // Same sizing as group creation: the width is 0.7 of the DensityUtils.b value and the
        // height is width × 0.2885304659498208, so a width of 700 gives a height of 201.
        double viewWith = DensityUtils.b(y) * 0.7;
        mBtnConfirm.getLayoutParams().width = (int) viewWith;
        mBtnConfirm.getLayoutParams().height = (int) (viewWith * 0.2885304659498208);

        permissionsChecker = new PermissionsChecker(y);

        // Filling the views from the extras means an untouched name field equals groupName, so it
        // is left out of the update request.
        mCtivAvatar.setAvatar(avatarUrl,groupName);
        mEdtName.setText(groupName);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mCtivAvatar.getId()) {
            // If either permission is missing, the permission screen opens and answers under
            // REQUEST_CODE_PERMISSION; otherwise the action sheet opens directly.
            if (permissionsChecker.lacksPermissions(PERMISSIONS)){
                PermissionsActivity.startForResult(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
            }else {
                showActionSheet();
            }
        } else if (id == mBtnConfirm.getId()) {
            updateGroup();
        }
        super.onClick(v);
    }
    private void showActionSheet() {
        new ActionSheetDialog(y)
                .build().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("选择相册图片", ActionSheetDialog.SheetItemColor.Blue, this)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, this).show();
    }

    @Override
    public void onItemClick(int which) {
        // Case 1 opens the selector on the gallery, and case 2 sets jump_camera; any other value
        // is ignored.
        boolean autoOpenCamera = false;
        switch (which) {
            case 1:
                autoOpenCamera = false;
                openImageSelector(autoOpenCamera);
                break;
            case 2:
                autoOpenCamera = true;
                openImageSelector(autoOpenCamera);
                break;
        }
    }

    /**
     * Selects a single image with an empty preselection; the paths come back under request code 1
     * in select_result.
     */
    private void openImageSelector(boolean autoOpenCamera) {
        ArrayList<String> mSelectPath = new ArrayList<>();
        Intent intent = new Intent(y, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("jump_camera", autoOpenCamera);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", mSelectPath);
        startActivityForResult(intent, 1);
    }

    /**
     * 图片剪切结果
     */
    private Uri cropUri;
    private Uri sourceUri;
    public static final int REQUEST_CROP = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取图片路径，显示图片
        if (requestCode == 1) {
            if (data == null) {
                return;
            } else {
                ArrayList<String> files = data.getStringArrayListExtra("select_result");
                String path = files.get(0);
                startCrop(path);
                return;
            }
        }
        if (requestCode == REQUEST_CROP) {
            // The cropped image is read from the cropUri field because the crop is told not to
            // return data; a cancelled crop leaves avatarPath as it was.
            if (resultCode == Activity.RESULT_OK) {
                avatarPath = cropUri.getPath();
                mCtivAvatar.setImageURI(Uri.fromFile(new File(avatarPath)));
                return;
            }
            return;
        }
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Result 0 reopens the action sheet; any other code shows the permission failure
            // toast.
            if (resultCode == 0) {
                showActionSheet();
            } else {
                ToastUtils.show(y, "获取相关权限失败！");
            }
        }
        return;
    }

    /**
     * Writes a 1:1, 500×500 JPEG crop to upload/<currentTimeMillis>.jpg on external storage, first
     * creating the upload folder if it is absent; cropUri must survive until onActivityResult
     * reads it.
     */
    public void startCrop(String path) {
        sourceUri = Uri.fromFile(new File(path));
        String directory = Environment.getExternalStorageDirectory()
                + "/upload";
        File file = new File(directory);
        if (!file.exists()) {
            file.mkdir();
        }
        cropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "/upload/" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, REQUEST_CROP);
    }


    private void updateGroup() {
        // Declared final because the success callback uses it to build the refreshed Group.
        final String newName = mEdtName.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            ToastUtils.show(y, "群组名称不能为空！");
        } else {
            Map<String, Object> params = new HashMap<>();
            // group_id is always sent and group_name only when it differs from the original, so
            // saving with nothing changed sends just the id plus any cropped avatar.
            params.put("group_id", groupId);
            if (!newName.equals(groupName)){
                params.put("group_name", newName);
            }
            if (!TextUtils.isEmpty(avatarPath)) {
                params.put("upload_file", DataManage.encodeFile(new File(avatarPath)));
                params.put("upload_file_ext", DataManage.getFileExtension(new File(avatarPath)));
            }
            showLoadingDialog();
            DataManage.request("/im_group_update", true, null, params, new RequestCallBack() {
                @Override
                public void onSuccess(String responseBody) {
                    super.onSuccess(responseBody);
                    try {
                        CommonHttpPostResponse mCommonHttpPostResponse = Parser.parseCommonHttpPostResponse(responseBody);
                        // On code 0, the response's group_id and group_avatar, together with the
                        // new name, build a Group for RongIM's refreshGroupInfoCache; an empty
                        // avatar becomes Uri.parse(""), and 1015 is the result handed back before
                        // finishing.
                        if (mCommonHttpPostResponse.getCode() == 0) {
                            ToastUtils.show(y, "修改成功!");
                            //获取相应数据
                            JSONObject data = (JSONObject) mCommonHttpPostResponse.getData();
                            String id = data.optString("group_id");
                            String avatar = data.optString("group_avatar");
                            Group group = new Group(id,newName ,
                                    Uri.parse(TextUtils.isEmpty(avatar)?"":avatar));
                            //刷新
                            RongIM.getInstance().refreshGroupInfoCache(group);
                            y.setResult(1015);
                            y.finish();
                        } else {
                            // Code -2 logs in and then calls updateGroup again; the server message
                            // is shown as a toast for every non-zero code.
                            if (mCommonHttpPostResponse.getCode() == -2) {
                                LoginUtils.login(y, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        updateGroup();
                                    }
                                });
                            }
                            ToastUtils.show(y, mCommonHttpPostResponse.getMsg());
                        }
                    } catch (JSONException e) {
                        // A JSON failure while reading the response is only printed.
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
                    // Paired with the showLoadingDialog() call made before the request.
                    GroupEditFragment.this.dismissDialog();
                }
            });
        }
    }

    private PermissionsChecker permissionsChecker;
    /**
     * 9527 keeps permission results apart from the selector (1) and crop (2) request codes.
     */
    private static final int REQUEST_CODE_PERMISSION = 9527;
    static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

}
