/*
 * Loads an employee detail record from the token-info endpoint, parses it into a DetailInfo and
 * shows its items in a RecyclerView through a MultiTypeAdapter bound to one shared Items list.
 * Tapping the avatar row starts a chain that runs through activity results: a permission request,
 * a choice sheet, the image selector, the system crop activity and finally an upload.
 * cropOutputUri is the state shared along that chain: cropImage sets it before launching the crop,
 * and onActivityResult reads it when the crop returns. A successful upload updates the cached
 * MainInfo avatar, posts an upload_avatar event and reloads the list.
 */
package cn.fenletro.hrbp.feature.set.info;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.user.DetailInfo;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.FileProviderHelp;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.EventBus;

/**
 * Implements both the action sheet listener and the avatar click listener, so a tap on the avatar
 * row and the later choice in the sheet both come back to this fragment.
 */
public class UserInfoDetailFragment extends LsBaseSimpleFragment implements ActionSheetDialog.OnSheetItemClickListener, AvatarItemViewProvider.AvatarItemClickListener {
    /**
     * These request codes let onActivityResult tell the selector's result from the crop's; they
     * must stay distinct or one flow would run the other's branch.
     */
    private static final int REQUEST_SELECT_IMAGE = 1;
    private static final int REQUEST_CROP_IMAGE = 2;
    private Items items;
    private MultiTypeAdapter adapter;
    private Uri photoUri;
    private Uri cropOutputUri;
    private PermissionUtil permissionUtil;

    @BindView(click = true, id = R.id.iv_left)
    protected ImageView mIvLeft;
    @BindView(id = R.id.lv_info)
    RecyclerView mLvInfo;

    @BindView(id = R.id.ll_bg)
    protected ViewGroup mLlBg;
    @BindView(id = R.id.pcfl_header_frame)
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * showData casts the stored entity to DetailInfo, so the parse done here through
     * parseDetailInfo must keep yielding that type or the cast fails with ClassCastException.
     */
    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseDetailInfo(s);
    }

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_INFO_DETAIL_EXPECT);
    }

    @Override
    protected void initView(View view) {
        int statusHeight = DensityUtils.f(AppContext.getInstance());
        mLlBg.setPadding(0, statusHeight, 0, 0);
        items = new Items();
        adapter = new MultiTypeAdapter(items);
        adapter.applyGlobalMultiTypePool();
        // The avatar provider receives this fragment as its click listener, which is how a tap on
        // the avatar row reaches onAvatarClick.
        adapter.register(AvatarItem.class, new AvatarItemViewProvider(this));
        adapter.register(TextClickItem.class, new TextClickItemViewProvider(this));
        mLvInfo.setAdapter(adapter);
        mLvInfo.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL));
        permissionUtil = new PermissionUtil();
        super.initView(view);
        getTitleBuilder().getTitleText().setVisibility(View.GONE);
        initPtrFrame();
    }

    private void initPtrFrame() {
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });
        // With pull-to-refresh off, a refresh begins on release once the pull passes 1.2 times the
        // header height, and resistance 1.7 damps the drag; since onRefreshBegin does nothing and
        // the header is a blank View, the frame only gives an elastic overscroll.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        View header = new View(activity);
        if (header.getLayoutParams() == null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the blank header spans the width
            // with no content height; the params are set only when the fresh View has none.
            header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        }
        mPtrFrame.setHeaderView(header);
    }

    @Override
    protected void loadData() {
        // The third and fourth arguments are null here, while uploadAvatar passes its parameter
        // map in the fourth position. The raw body goes to handleResponse, and a logged error
        // calls showNetworkError.
        DataManage.request("/app2_employee_token_info", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                handleResponse(s);
            }

            @Override
            public void logError(String message) {
                super.logError(message);
                showNetworkError();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info_detail;
    }

    protected DetailInfo parseDetailInfo(String json) throws HttpResponseResultException {
        return Parser.parseObject(new DetailInfo(), json);
    }

    @Override
    protected void showData() {
        // Clears and refills the same Items instance instead of assigning a new list, because the
        // adapter was created on this object and would not see a replacement. Each SuperItem is
        // cast to Item, so every entry getSuperItems returns must also be an Item or a
        // ClassCastException stops the refill.
        items.clear();
        for (SuperItem item : ((DetailInfo) entity).getSuperItems()) {
            items.add((Item) item);
        }
        adapter.notifyDataSetChanged();
    }

    /*============================点击事件==============================*/
    @Override
    public void onViewClicked(View v) {
        // The back arrow triggers the activity's back handling; the base click handling below
        // still runs for every view.
        if (v.getId() == mIvLeft.getId()) {
            activity.onBackPressed();
        }
        super.onViewClicked(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE) {
            // A null intent returns before cropping, which also skips the result code checks
            // below.
            if (data == null) {
                return;
            }
            // The selector returns the chosen paths under select_result; because max_select_count
            // is 1, only the first path is passed on to cropImage.
            ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
            cropImage(mSelectPath.get(0));
        }
        // Only a crop that reports RESULT_OK is uploaded, using the file path cropImage chose. Any
        // request that comes back with result code 1006, a crop included, reloads the list
        // instead.
        if (requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            uploadAvatar(cropOutputUri.getPath());
        } else if (resultCode == 1006) {
            loadData();
        }
    }

    @Override
    public void onAvatarClick() {
        // Camera and external storage write permission must both be granted before the sheet
        // appears, since the selector can open the camera and cropImage writes to external
        // storage.
        permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
            @Override
            public void onGranted() {
                showAvatarSheet();
            }
        }, REQUIRED_PERMISSIONS);
    }

    private void showAvatarSheet() {
        new ActionSheetDialog(activity).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle("头像来自于")
                .addItem("选择相册图片", ActionSheetDialog.SheetItemColor.Blue, UserInfoDetailFragment.this)
                .addItem("拍照", ActionSheetDialog.SheetItemColor.Blue, UserInfoDetailFragment.this)
                .show();
    }

    static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Index 1 opens the selector without jumping to the camera, and index 2 jumps straight to it;
     * any other index does nothing.
     */
    @Override
    public void onItemClick(int index) {
        switch (index) {
            case 1:
                openImageSelector(false);
                break;
            case 2:
                openImageSelector(true);
                break;
        }
    }

    private void openImageSelector(boolean forceCamera) {
        final int maxNum = 1;
        final ArrayList<String> defaultList = new ArrayList<>();
        // The extras allow one image at most, always show the camera entry and preselect nothing;
        // only jump_camera changes with the sheet choice.
        final Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 是否优先直接开启相机
        intent.putExtra("jump_camera", forceCamera);
        // 最大图片选择数量
        intent.putExtra("max_select_count", maxNum);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        intent.putStringArrayListExtra("default_list", defaultList);
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    public void cropImage(String uriSrc) {

        // The cropped output goes into an upload folder under external storage and is named by
        // System.currentTimeMillis with a .jpg suffix, so each crop gets a new file. The folder is
        // created first when absent, so the crop activity has somewhere to write.
        String path = Environment.getExternalStorageDirectory() + "/upload";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(Environment.getExternalStorageDirectory(), "/upload/" + System.currentTimeMillis() + ".jpg");
        // Kept in a field because the crop result is not read from the returned intent;
        // onActivityResult uploads whatever file this URI points to, so it must be set before the
        // crop starts.
        cropOutputUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        FileProviderHelp.setIntentDataAndType(
                activity,
                intent,
                "image/*",
                new File(uriSrc),
                true);

        intent.putExtra("crop", "true");
        // Locks the crop box to 1:1 and scales the result to 500 by 500 pixels; with return-data
        // false no bitmap comes back in the result, only the JPEG written to the EXTRA_OUTPUT URI.
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    private void uploadAvatar(final String path) {
        // An empty or null path stops here, before any dialog is shown.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The encoded file and its extension both come from the same path and are sent as
        // upload_file and upload_file_ext.
        params.put("upload_file", DataManage.encodeFile(new File(path)));
        params.put("upload_file_ext", DataManage.getFileExtension(new File(path)));
        // The dialog shown here is closed in onCompleted, not in onNext.
        showLoadingDialog();
        DataManage.request("/app_employee_avatar_upload", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String responseString0) {
                super.onNext(responseString0);
                try {
                    CommonHttpPostResponse postResponse = Parser.parseCommonHttpPostResponse(responseString0);
                    // On code 0 the data field holds the new avatar string; the cached MainInfo is
                    // updated only when one is present, and the list is fetched again so the
                    // avatar row shows the change.
                    if (postResponse.getCode() == 0) {
                        EventBus.getDefault().post(new AndroidBUSBean(0), "upload_avatar");
                        String newAvatar = (String) postResponse.getData();
                        MainInfo mainInfo = AppContext.getInstance().getMainInfo();
                        if (mainInfo != null) {
                            mainInfo.setAvatar_img(newAvatar);
                        }
                        loadData();
                    } else {
                        // Code -2 shows the offline alert, and once it finishes the upload is
                        // retried with the same path, reopening the loading dialog.
                        if (postResponse.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, postResponse.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    uploadAvatar(path);
                                }
                            });
                        }
                        // Runs for every nonzero code, -2 included, so the message toast appears
                        // together with the offline alert.
                        ToastUtils.show(activity, postResponse.getMsg());
                    }
                } catch (JSONException e) {
                    // A response that fails to parse is only logged, and no toast is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String message) {
                super.logError(message);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }
}
