/*
 * Shows the signed-in employee's basic info as a list of avatar and text rows and lets the user
 * replace the avatar. loadData fetches the info, parseResponse turns the reply into a DetailInfo,
 * and bindData copies its items into the list adapter. The avatar path runs through several
 * screens in order: tap, permission check, action sheet, image picker, system crop, upload, then a
 * reload. cropImage stores the crop target in cropOutputUri, and onActivityResult reads it back
 * when the crop screen returns, so those two methods share that field.
 */
package cn.fenletro.hrbp.expect.set.info;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.user.DetailInfo;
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
import cn.fenletro.hrbp.widget.RecycleViewDivider;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.multitype.item.AvatarItem;
import cn.fenletro.hrbp.widget.multitype.item.AvatarItemViewProvider;
import cn.fenletro.hrbp.widget.multitype.item.TextClickItem;
import cn.fenletro.hrbp.widget.multitype.item.TextClickItemViewProvider;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.Items;
import cn.fenletro.hrbp.widget.multitype.library.MultiTypeAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;

/**
 * 基础信息
 */
public class UserInfoDetailFragment extends LsBaseSimpleFragment
    implements ActionSheetDialog.OnSheetItemClickListener, AvatarItemViewProvider.AvatarItemClickListener{


    /**
     * Request codes that onActivityResult matches to tell the permission, picker and crop screens
     * apart.
     */
    private static final int REQUEST_CODE_PERMISSION = 9527;
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CROP_IMAGE = 2;

    /**
     * Shows the rows built from DetailInfo; bindData fills it through adapter.
     */
    @BindView(id = R.id.lv_info)
    RecyclerView mLvInfo;

    /**
     * Wraps the list; initPtrFrame gives it an empty header and a refresh handler that does
     * nothing.
     */
    @BindView(id = R.id.pcfl_header_frame)
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * click = true sends taps on this view to onClick, which goes back.
     */
    @BindView(id = R.id.iv_left, click = true)
    protected ImageView mIvLeft;

    /**
     * Backing list of adapter; bindData clears and refills it, so it only ever holds the latest
     * reply's rows.
     */
    private Items items;
    private MultiTypeAdapter adapter;

    /**
     * 用于上传头像的
     */
    private PermissionsChecker permissionsChecker;
    /**
     * Passed both to permissionsChecker and to PermissionsActivity before the avatar sheet may
     * open.
     */
    static final String[] PERMISSIONS = new String[]{
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Source image picked by the user, wrapped as a file URI for the crop intent.
     */
    private Uri imageUri;
    /**
     * Where the crop screen writes its JPEG; set in cropImage and read when the crop result
     * arrives.
     */
    private Uri cropOutputUri;

    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        // The base class's reply hook; the text is parsed into a DetailInfo, which bindData later
        // casts back.
        return parseDetailInfo(s);
    }

    public static void start(Activity activity) {
        // Opens this page inside the simple-back host with no arguments.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_INFO_DETAIL_EXPECT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info_detail;
    }

    @Override
    protected void initView(View view) {
        items = new Items();
        adapter = new MultiTypeAdapter(items);
        adapter.applyGlobalMultiTypePool();
        // Both providers get this fragment as listener; the avatar provider's click ends in
        // onAvatarClick.
        adapter.register(AvatarItem.class, new AvatarItemViewProvider(this));
        adapter.register(TextClickItem.class, new TextClickItemViewProvider(this));
        mLvInfo.setAdapter(adapter);
        mLvInfo.addItemDecoration(new RecycleViewDivider(activity, 1));

        permissionsChecker = new PermissionsChecker(this.activity);

        super.initView(view);
        // getTitleBar is only used after super.initView(view) has run.
        getTitleBar().getRightText().setVisibility(View.GONE);
        initPtrFrame();
    }

    private void initPtrFrame(){
        // onRefreshBegin is empty, so a completed pull starts no reload.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
            }
        });
        // Resistance 1.7 makes the header move less than the finger; refresh triggers at 1.2 times
        // header height.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh triggers on release instead of on reaching the
        // threshold.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // The header is a blank view, width MATCH_PARENT (-1) and height WRAP_CONTENT (-2), so
        // pulling shows nothing.
        View header = new View(activity);
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        }
        mPtrFrame.setHeaderView(header);
    }

    /**
     * 获取基础信息
     */
    @Override
    protected void loadData() {
        // Success hands the raw reply text to onRequestSuccess and failure calls onRequestFailure,
        // both from the base class.
        DataManage.request("/app2_employee_token_info", true, null, null,new RequestCallBack(){
            @Override public void onSuccess(String s) {
                super.onSuccess(s);
                onRequestSuccess(s);
            }

            @Override public void onFailure(String t) {
                super.onFailure(t);
                onRequestFailure();
            }
        });
    }

    protected DetailInfo parseDetailInfo(String s) throws HttpResponseResultException {
        return Parser.parseObject(new DetailInfo(),s);
    }

    @Override
    protected void bindData() {

        // Clearing first keeps a reload from appending duplicate rows.
        items.clear();
        for (SuperItem superItem : ((DetailInfo) entity).getSuperItems()) {
            // Every SuperItem from DetailInfo must also be an Item, or this cast throws
            // ClassCastException.
            items.add((Item) superItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == mIvLeft.getId()){
            activity.onBackPressed();
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the permission screen, result code 0 opens the avatar sheet and any other code
        // shows a failure toast.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (resultCode == 0) {
                showAvatarSheet();
            } else {
                ToastUtils.show(this.activity, "获取相关权限失败！");
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // Returning here when the picker closes without data also skips the crop and reload
            // checks below.
            if (data == null) {
                return;
            }
            ArrayList<String> selectPhotoUrl = data.getStringArrayListExtra("select_result");
            // Only the first selected path is cropped; the picker is limited to one image.
            cropImage(selectPhotoUrl.get(0));
        }
        // Checked after the branches above for every request; a crop that returns RESULT_OK
        // uploads the cropped file, and result code 1006 from any screen reloads the info.
        if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            uploadAvatar(cropOutputUri.getPath());
        } else if (resultCode == 1006) {
            loadData();
        }
    }

    /**
     * 点击头像
     */

    @Override
    public void onAvatarClick() {
        // Asks for the missing permissions first; its result comes back under
        // REQUEST_CODE_PERMISSION and opens the sheet there.
        if (permissionsChecker.lacksPermissions(PERMISSIONS)) {
            PermissionsActivity.startForResult(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
        } else {
            showAvatarSheet();
        }
    }

    private void showAvatarSheet() {
        // Items are added album first, camera second; taps go to onSheetItemClick.
        new ActionSheetDialog(this.activity).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle("头像来自于").addSheetItem("选择相册图片", ActionSheetDialog.SheetItemColor.Blue, this).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, this).show();
    }

    @Override
    public void onSheetItemClick(int which) {
        // which 1 opens the picker in gallery mode, 2 opens it with jump_camera set.
        switch (which) {
            case 1: {
                openImagePicker(false);
                break;
            }
            case 2: {
                openImagePicker(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 选择照片
     */
    private void openImagePicker(boolean isCamera) {
        // An empty default_list means nothing starts preselected; max_select_count 1 allows a
        // single image.
        ArrayList<String> ar = new ArrayList<>();
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("jump_camera", isCamera);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", ar);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 裁剪图片
     */
    public void cropImage(String url) {
        imageUri = Uri.fromFile(new File(url));
        // mkdir creates only the last folder, the upload folder directly under external storage.
        String path_crop = Environment.getExternalStorageDirectory() + "/upload";
        File path = new File(path_crop);
        if (!path.exists()) {
            path.mkdir();
        }
        // Naming by current milliseconds gives each crop a new file, such as upload/<millis>.jpg.
        cropOutputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/upload/" + System.currentTimeMillis() + ".jpg"));

        Intent intent;
        // Requests a square 1:1 crop scaled to 500 by 500, written as JPEG to cropOutputUri rather
        // than returned in the intent (return-data false).
        intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出图片格式
        // The literal 2 equals REQUEST_CODE_CROP_IMAGE, so onActivityResult routes this result to
        // uploadAvatar.
        startActivityForResult(intent, 2);
    }

    private void uploadAvatar(final String filePath){
        // An empty path sends nothing; otherwise the file is encoded with its extension and a
        // loading dialog shows until onFinish.
        if(!TextUtils.isEmpty(filePath)) {
            Map<String,Object>data = new HashMap<>();
            data.put("upload_file",DataManage.encodeFile(new File(filePath)));
            data.put("upload_file_ext",DataManage.getFileExtension(new File(filePath)));
            showLoadingDialog();
            DataManage.request("/app_employee_avatar_upload", true, null, data,new RequestCallBack(){
                @Override public void onSuccess(String s) {
                    super.onSuccess(s);
                    try {
                        CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(s);
                        // On code 0 the data is the new avatar URL; an empty URL becomes
                        // Uri.parse(""). The chat user cache is refreshed with the current id and
                        // the name from entity, then the info reloads.
                        if(res.getCode() == 0){
                            EventBus.getDefault().post(new AndroidBUSBean(0), "upload_avatar");
                            String avatar = (String)res.getData();
                            UserInfo mUserInfo = new UserInfo(String.valueOf(UserManager.getUserId()), ((DetailInfo) entity).getName(), Uri.parse(TextUtils.isEmpty(avatar)?"":avatar));
                            RongIM.getInstance().refreshUserInfoCache(mUserInfo);
                            loadData();
                        }else{
                            // Code -2 starts a login and reruns the upload with the same filePath
                            // on success; the toast shows for every nonzero code, -2 included.
                            if(res.getCode() == -2){
                                LoginUtils.login(activity, new LoginResultListener() {
                                    @Override
                                    public void onLoginSuccess() {
                                        uploadAvatar(filePath);
                                    }
                                });
                            }
                            ToastUtils.show(activity, res.getMsg());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    super.onFailure(msg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
        }
    }
}
