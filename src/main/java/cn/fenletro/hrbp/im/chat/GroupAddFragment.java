/*
 * Creates a group chat from the contacts passed in the "selected" intent extra. The user can pick
 * an avatar through a permission check, an action sheet, a single-image selector and a system
 * crop, then enters a name and confirms. Request codes 1, REQUEST_CROP and REQUEST_CODE_PERMISSION
 * route each result back through onActivityResult, and the cropped file path waits in avatarPath
 * until createGroup sends it. createGroup posts to /im_group_create with the member ids and an
 * optional avatar, opens the new group conversation on success, and calls itself again after a
 * re-login when the server answers -2.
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
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionsActivity;
import cn.fenletro.hrbp.utils.permissions.PermissionsChecker;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * Serves as the click handler for its bound views and, as the action sheet's listener, receives
 * the sheet's item choices in onItemClick.
 */
public class GroupAddFragment extends LsBaseFragment implements ActionSheetDialog.OnSheetItemClickListener {
    @BindView(id = R.id.rv_avatar, click = true) private CircleTextImageView mCtivAvatar;
    @BindView(id = R.id.edt_name, click = true) private EditText mEdtName;
    @BindView(id = R.id.btn_confirm, click = true) private TextView mBtnConfirm;
    /**
     * Local path of the cropped avatar; it is set only when a crop returns RESULT_OK, and while it
     * is empty createGroup sends no upload_file fields.
     */
    private String avatarPath;

    /**
     * Overwritten with the "selected" extra before super.a() runs; createGroup reads each
     * contact's id from it to build employee_ids.
     */
    private ArrayList<ContactList.Contact> selectedContacts = new ArrayList<>();

    @Override
    protected void a() {
        selectedContacts = getIntent().getParcelableArrayListExtra("selected");
        super.a();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_add;
    }

    @Override
    protected void a(View view) {
        super.a(view);
        // The confirm button's width is 0.7 of the value from DensityUtils.b, and its height is
        // that width times 0.2885304659498208; for a value of 1000 the width is 700 and the height
        // is (int) 201.97 = 201.
        double viewWith = DensityUtils.b(y) * 0.7;
        mBtnConfirm.getLayoutParams().width = (int) viewWith;
        mBtnConfirm.getLayoutParams().height = (int) (viewWith * 0.2885304659498208);
        // Kept in a field because onClick asks it about both permissions on every avatar tap.
        permissionsChecker = new PermissionsChecker(y);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Avatar tap: if CAMERA or WRITE_EXTERNAL_STORAGE is missing, the permission screen starts
        // and its answer returns to onActivityResult under REQUEST_CODE_PERMISSION; otherwise the
        // sheet opens at once.
        if (id == mCtivAvatar.getId()) {
           if (permissionsChecker.lacksPermissions(PERMISSIONS)){
               PermissionsActivity.startForResult(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
           }else {
               showActionSheet();
           }
        } else if (id == mBtnConfirm.getId()) {
            createGroup();
        }
        super.onClick(v);
    }
    /**
     * Both items register this fragment as their listener, so either choice arrives in
     * onItemClick.
     */
    private void showActionSheet() {
        new ActionSheetDialog(y)
                .build().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("选择相册图片", ActionSheetDialog.SheetItemColor.Blue, this)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, this).show();
    }

    @Override
    public void onItemClick(int which) {
        // Case 1 opens the selector without jumping to the camera, and case 2 sets jump_camera to
        // true; any other value does nothing.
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
     * Asks for exactly one image (max_select_count 1) with an empty preselection; the chosen paths
     * return under request code 1 in the select_result extra.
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
        // The crop wrote its image to cropUri rather than returning it in the intent (return-data
        // is false), so the path is read from that field; a non-OK result keeps any earlier
        // avatarPath.
        if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                avatarPath = cropUri.getPath();
                mCtivAvatar.setImageURI(Uri.fromFile(new File(avatarPath)));
                return;
            }
            return;
        }
        // A result code of 0 from the permission screen reopens the action sheet; any other code
        // only shows a failure toast.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (resultCode == 0) {
                showActionSheet();
            } else {
                ToastUtils.show(y, "获取相关权限失败！");
            }
        }
        return;
    }

    /**
     * Sends the picked image to the system crop action as a 1:1 square scaled to 500×500 and saved
     * as JPEG at upload/<currentTimeMillis>.jpg on external storage. cropUri stays in a field so
     * onActivityResult can find the output after the crop returns.
     */
    public void startCrop(String path) {
        sourceUri = Uri.fromFile(new File(path));
        String directory = Environment.getExternalStorageDirectory()
                + "/upload";
        File file = new File(directory);
        // mkdir creates only this last directory level; it makes sure the upload folder exists
        // before cropUri points into it.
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

    private void createGroup() {
        // Input is checked in order: an empty name shows a toast and stops, then an empty contact
        // list shows a toast and stops.
        String groupName = mEdtName.getText().toString();
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.show(y, "群组名称不能为空！");
        } else {
            List<Integer> employeeIds = new ArrayList<>();
            for (int i = 0; i < selectedContacts.size(); i++) {
                // Each contact id is converted with Integer.valueOf because employee_ids is sent
                // as a list of integers.
                employeeIds.add(Integer.valueOf(selectedContacts.get(i).getId()));
            }
            // This check runs before the UserManager.getEmployeeId2() id is appended, so at least one selected
            // contact is required; that id alone never passes.
            if (employeeIds.isEmpty()) {
                ToastUtils.show(y, "群组成员不能为空！");
            } else {
                // The current user's id from UserManager.getEmployeeId2() is appended unless
                // contains already finds it in the list.
                if (!employeeIds.contains(UserManager.getEmployeeId2())) {
                    employeeIds.add(Integer.valueOf(UserManager.getEmployeeId2()));
                }
                Map<String, Object> params = new HashMap<>();
                // group_type is always "1"; upload_file and upload_file_ext are added only when a
                // cropped avatar exists, taking the file's content and extension from DataManage.
                params.put("group_type", "1");
                params.put("group_name", groupName);
                params.put("employee_ids", employeeIds);
                if (!TextUtils.isEmpty(avatarPath)) {
                    params.put("upload_file", DataManage.encodeFile(new File(avatarPath)));
                    params.put("upload_file_ext", DataManage.getFileExtension(new File(avatarPath)));
                }
                showLoadingDialog();
                DataManage.request("/im_group_create", true, null, params, new RequestCallBack() {
                    @Override
                    public void onSuccess(String responseBody) {
                        super.onSuccess(responseBody);
                        try {
                            CommonHttpPostResponse mCommonHttpPostResponse = Parser.parseCommonHttpPostResponse(responseBody);
                            // On code 0, group_id from the data object names the conversation,
                            // which opens with the name currently in the field before the screen
                            // finishes; optInt yields 0 if group_id is absent.
                            if (mCommonHttpPostResponse.getCode() == 0) {
                                ToastUtils.show(y, "创建成功!");
                                JSONObject jsonObject = (JSONObject) mCommonHttpPostResponse.getData();
                                int groupId = jsonObject.optInt("group_id");
                                RongIM.getInstance().startConversation(y, Conversation.ConversationType.GROUP, String.valueOf(groupId), mEdtName.getText().toString());
                                GroupAddFragment.this.finish();
                            } else {
                                // Code -2 starts a login whose success runs createGroup again with
                                // the current field values; the server message is shown as a toast
                                // for every non-zero code, -2 included.
                                if (mCommonHttpPostResponse.getCode() == -2) {
                                    LoginUtils.login(y, new LoginResultListener() {
                                        @Override
                                        public void onLoginSuccess() {
                                            createGroup();
                                        }
                                    });
                                }
                                ToastUtils.show(y, mCommonHttpPostResponse.getMsg());
                            }
                        } catch (JSONException e) {
                            // A JSON failure while reading the response is only printed, with no
                            // toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // Only the base RequestCallBack handling runs here; this screen adds no
                        // message of its own for a failed request.
                        super.onFailure(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Paired with the showLoadingDialog() call made before the request.
                        GroupAddFragment.this.dismissDialog();
                    }
                });
            }
        }
    }

    private PermissionsChecker permissionsChecker;
    /**
     * 9527 differs from the selector code (1) and the crop code (REQUEST_CROP = 2), which lets
     * onActivityResult tell the three flows apart.
     */
    private static final int REQUEST_CODE_PERMISSION = 9527;
    /**
     * Both permissions must be held before the avatar action sheet is shown.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

}
