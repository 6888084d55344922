/*
 * Collects a feedback submission and posts it to /fb_submit. The submission holds a type and a
 * module chosen from lists loaded from /fb_types, a title, a description, up to five images and an
 * optional contact. parseResponse turns the /fb_types text into a SuggestionList, and bindData
 * fills the two key-to-name maps that the pickers show. Each picked image is uploaded to
 * /fb_upload straight away, and its server file id is written back into its SlaveData;
 * submitSuggestion later joins those ids into the attachments field. The images list is read by
 * the adapter, the add-button layout and the submit step, so every change to it is followed by a
 * rebind and updateImageLayout.
 */
package cn.fenletro.hrbp.feature.set.Suggestion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.bean.set.SuggestionList;
import cn.fenletro.hrbp.client.ProgressRequestBody;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.AlertPopup;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import cwj.androidfilemanage.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class UserSuggestionFragment extends LsBaseSimpleFragment implements SuggestionImageAdapter.OnImageDeleteListener {

    @BindView(click = true, id = R.id.ll_type)
    private ViewGroup mLlType;

    @BindView(id = R.id.tv_type)
    private TextView mTvType;

    @BindView(click = true, id = R.id.ll_module)
    private ViewGroup mLlModule;

    @BindView(id = R.id.tv_module)
    private TextView mTvModule;

    @BindView(id = R.id.edt_title)
    private EditText mEdtTitle;

    @BindView(id = R.id.edt_suggestion)
    private EditText mEdtSuggestion;

    @BindView(id = R.id.tv_number)
    private TextView mTvNumber;

    @BindView(click = true, id = R.id.rl_image)
    private ViewGroup mRlImage;

    @BindView(id = R.id.lv_image)
    private TwoWayView mLvImage;

    @BindView(id = R.id.ll_add)
    private ViewGroup mLlAdd;

    @BindView(click = true, id = R.id.btn_add)
    private ViewGroup mBtnAdd;

    @BindView(id = R.id.tv_phone)
    private TextView mTvPhone;

    @BindView(id = R.id.edt_other_contact)
    private EditText mEdtOtherContact;

    /**
     * These are the keys of the chosen type and module, taken from typeNames and moduleNames. They
     * stay null until the user picks one, and submitSuggestion refuses to send while either is
     * empty.
     */
    private String typeId, moduleId;
    /**
     * Maps a type id, as a string, to its display name. LinkedHashMap keeps the server's order, so
     * the picker lists the entries in the order they were received.
     */
    private LinkedHashMap<String, String> typeNames = new LinkedHashMap<>();
    private LinkedHashMap<String, String> moduleNames = new LinkedHashMap<>();

    private int highlightColor;     // 选择后分类、模块的字体颜色

    private SuggestionImageAdapter imageAdapter;
    /**
     * Holds the picked images in order. images.size() caps picking at five and also sets how far
     * the add button is shifted.
     */
    private List<SlaveData> images = new ArrayList<>();
    private int itemPadding;    // 额外填充宽度

    /**
     * onActivityResult matches this request code to pick out the image selector's result.
     */
    private static final int REQUEST_CODE_IMAGE = 1;
    /**
     * The add button asks for these permissions before the image selector is opened.
     */
    static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private PermissionUtil permissionUtil;

    public static void launch(Activity from) {
        LsSimpleBackActivity.start(from, null, SimpleBackPage.USER_SUGGESTION_EXPECT);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        highlightColor = AppContext.getInstance().getResources().getColor(R.color.color_14);

        // The title bar's right-hand text acts as the submit button.
        getTitleBuilder().setRightText("提交").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSuggestion();
            }
        });

        mEdtSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit; for example, 37 characters shows "37/1000". This code
                // only displays the count.
                mTvNumber.setText(s.length() + "/1000");
            }
        });
        mTvPhone.setText(UserManager.getPhone());

        permissionUtil = new PermissionUtil();
        imageAdapter = new SuggestionImageAdapter(mLvImage, images);
        imageAdapter.setOnImageDeleteListener(this);
        mLvImage.setAdapter(imageAdapter);

        // Posted so that the sizing runs after the view has been laid out. Until this runs,
        // itemPadding and the adapter's sizes are zero.
        mRlImage.post(new Runnable() {
            @Override
            public void run() {
                final Context context = AppContext.getInstance();
                Resources res = context.getResources();

                itemPadding = (int) res.getDimension(R.dimen.space_20px);

                // Divides what is left of DensityUtils.b after subtracting the space_120px
                // dimension into five equal squares. For example, 1080 minus 120 is 960, and 960 /
                // 5 gives 192 per image.
                int imageSize = (int) ((DensityUtils.b(context)
                        - res.getDimension(R.dimen.space_120px)) / 5f);     // 图片宽度和高度一致；一行显示 5 张

                // The image row is one image tall plus the space_64px dimension.
                mRlImage.getLayoutParams().height = (int) (imageSize + res.getDimension(R.dimen.space_64px));

                // updateImageLayout reads getItemWidth, so this call must come before it.
                imageAdapter.setImageSize(imageSize);
                updateImageLayout();    // 初始化之后肯定没有图片，所以这边先显示 + 的 View
            }
        });
    }

    @Override
    protected void loadData() {
        // Requests the type and module lists. If the request fails, the network error state is
        // shown.
        DataManage.request("/fb_types", true, null, null, new RequestCallBack() {

            @Override
            public void onNext(String responseText) {
                super.onNext(responseText);
                handleResponse(responseText);
            }

            @Override
            public void logError(String message) {
                super.logError(message);
                showNetworkError();
            }
        });
    }

    @Override
    protected Entity parseResponse(String res) throws HttpResponseResultException {
        // bindData casts entity to SuggestionList, so this method must return that type.
        return parseSuggestionList(res);
    }

    protected SuggestionList parseSuggestionList(String responseText) throws HttpResponseResultException {
        return Parser.parseObject(new SuggestionList(), responseText);
    }

    @Override
    protected void bindData() {
        // The map is cleared first so that a reload replaces the old entries instead of merging
        // with them. If an id repeats, it keeps its first position but takes the last name.
        typeNames.clear();
        List<SuggestionList.SuggestionType> types = ((SuggestionList) entity).getTypeList();
        for (int i = 0; i < types.size(); i++) {
            SuggestionList.SuggestionType type = types.get(i);
            typeNames.put(String.valueOf(type.getId()), type.getName());
        }

        // Filled the same way as the type map, from the module list.
        moduleNames.clear();
        List<SuggestionList.SuggestionType> modules = ((SuggestionList) entity).getModuleList();
        for (int i = 0; i < modules.size(); i++) {
            SuggestionList.SuggestionType type = modules.get(i);
            moduleNames.put(String.valueOf(type.getId()), type.getName());
        }
    }

    @Override
    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == mLlType.getId()) {
            hideKeyboard();
            // The current typeId is passed so the picker knows the selection. The callback stores
            // the chosen key and shows its name in the highlight color.
            SelectPopWin.showPicker(activity, typeNames, typeId, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String key) {
                    typeId = key;
                    mTvType.setText(typeNames.get(key));
                    mTvType.setTextColor(highlightColor);
                }
            });
        } else if (id == mLlModule.getId()) {
            hideKeyboard();
            SelectPopWin.showPicker(activity, moduleNames, moduleId, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String key) {
                    moduleId = key;
                    mTvModule.setText(moduleNames.get(key));
                    mTvModule.setTextColor(highlightColor);
                }
            });
        } else if (id == mBtnAdd.getId()) {
            // The image selector opens only after the camera and storage permissions are granted.
            // It then offers only the slots that are left out of five; for example, with 2 images
            // it allows 3 more.
            permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
                @Override
                public void onGranted() {
                    int size = 5 - images.size();
                    if (size <= 0) {
                        return;
                    }
                    pickImages(size);
                }
            }, PERMISSIONS);
        }
        // Every click reaches the base class's onViewClicked after the handling above.
        super.onViewClicked(v);
    }

    /**
     * Moves the add button to the right of the existing images by padding its container. With 2
     * images, itemPadding 20 and item width 212, the left padding is 20 + 424 = 444. At five
     * images the button is hidden.
     */
    private void updateImageLayout() {
        int size = images.size();
        if (5 - size > 0) {
            mLlAdd.setPadding(itemPadding + imageAdapter.getItemWidth() * size, 0, 0, 0);
            mBtnAdd.setVisibility(View.VISIBLE);
        } else {
            mBtnAdd.setVisibility(View.GONE);
        }
    }

    /**
     * 选择图片
     *
     * @param selRes 选择最多图片数
     */
    private void pickImages(int selRes) {
        // An empty list, so the selector opens with nothing preselected.
        ArrayList<String> imageList = new ArrayList<>();
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);               // 在列表里显示照相机。
        intent.putExtra("jump_camera", false);              // 是否启动相机。
        intent.putExtra("max_select_count", selRes);        // 最多选择图片数。
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", imageList); // 默认选择的数据集。
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns without changes when the selector gives back no Intent or no select_result list.
        if (requestCode == REQUEST_CODE_IMAGE) {
            if (data == null) {
                return;
            }
            ArrayList<String> sourceList = data.getStringArrayListExtra("select_result");
            if (sourceList == null) {
                return;
            }
            SlaveData slaveData;
            File file;
            // Each returned path becomes a local photo entry whose name, path and size come from
            // the file.
            for (int i = 0; i < sourceList.size(); i++) {
                file = new File(sourceList.get(i));
                slaveData = new SlaveData();
                slaveData.setLocal(true);
                slaveData.setPhoto(true);
                slaveData.setName(file.getName());
                slaveData.setSource(file.getPath());
                slaveData.setSize(file.length());
                slaveData.setSizeStr(FileUtil.a(file.length()));

                // Called before add, so images.size() is the index the new image is about to take.
                // The upload response writes the file id back to this image.
                uploadImage(images.size(), slaveData);
                images.add(slaveData);
            }
            // Rebinds once for the whole batch, then moves or hides the add button.
            imageAdapter.notifyDataSetChanged();
            updateImageLayout();
        }
    }

    @Override
    public void onImageDelete(SlaveData image, int position) {
        // Removes the image at the position captured when its cell was bound, then rebinds so the
        // later cells get fresh positions. An upload still running for the removed image will not
        // touch it, because its callback checks images.contains.
        images.remove(position);
        imageAdapter.notifyDataSetChanged();
        updateImageLayout();
    }

    /**
     * Uploads one picked file along with the user token and the file name. index is used only when
     * the upload is retried after re-login. On code 0, the server's file id becomes the image's
     * slaveId, which submitSuggestion joins into attachments.
     */
    private void uploadImage(final int index, final SlaveData item) {
        Map<String, String> putParmaMap = new HashMap<>();
        putParmaMap.put("token", UserManager.getToken());
        putParmaMap.put("file_name", item.getName());

        DataManage.upload("/fb_upload", null, new File(item.getSource()), putParmaMap, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long len, long total, boolean isEnd) {
            }
        }, new RequestCallBack() {

            @Override
            public void onNext(String responseText) {
                super.onNext(responseText);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(responseText);
                    if (response.getCode() == 0) { //0=success
                        // This check skips an image that was removed while the upload was
                        // running.
                        if (images.contains(item)) {
                            // Reads the file field from the response data as the slave id.
                            // optString gives an empty string when the field is absent.
                            JSONObject data = (JSONObject) response.getData();
                            item.setSlaveId(data.optString("file"));
                        }
                    } else if (response.getCode() == -2) { //-2=token failed
                        // After the user logs in again, the same file is uploaded again, and
                        // UserManager.getToken is read afresh for the retry.
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                uploadImage(index, item);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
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
                // Dismisses the loading dialog when the upload request completes.
                dismissDialog();
            }
        });
    }

    /**
     * 提交
     */
    protected void submitSuggestion() {
        // Checks run in field order and stop at the first gap with a toast. Nothing is sent until
        // a type, a module, a title and a description are all present.
        if (TextUtils.isEmpty(typeId)) {
            ToastUtils.show(activity, "请选择分类！");
            return;
        }
        if (TextUtils.isEmpty(moduleId)) {
            ToastUtils.show(activity, "请选择模块！");
            return;
        }
        String title = mEdtTitle.getText().toString();
        if (StringUtils.a(title)) {
            ToastUtils.show(activity, "请填写标题！");
            return;
        }
        String suggestion = mEdtSuggestion.getText().toString();
        if (StringUtils.a(suggestion)) {
            ToastUtils.show(activity, "请填写详细描述！");
            return;
        }
        // The dialog opened here is closed in onCompleted.
        showLoadingDialog();

        Map<String, Object> parmaMap = new HashMap<>();
        parmaMap.put("type", "feedback");
        parmaMap.put("clsid", typeId);
        parmaMap.put("module_clsid", moduleId);
        parmaMap.put("title", title);
        parmaMap.put("text", suggestion);
        parmaMap.put("trace", "app");
        String attachments = "";
        // Joins each image's slave id with commas, then drops the trailing comma. For example, ids
        // a and b build "a,b," and "a,b" is sent. With no images, the attachments field is left
        // out entirely.
        for (int i = 0; i < images.size(); i++) {
            attachments += images.get(i).getSlaveId();
            attachments += ",";
        }
        if (!TextUtils.isEmpty(attachments)) {
            parmaMap.put("attachments", attachments.substring(0, attachments.length() - 1));
        }
        String other = mEdtOtherContact.getText().toString();
        // The contact field is sent only when StringUtils.a does not flag it.
        if (!StringUtils.a(other)) {
            parmaMap.put("contact", other);
        }
        DataManage.request("/fb_submit", true, null, parmaMap, new RequestCallBack() {

            @Override
            public void onNext(String responseText) {
                super.onNext(responseText);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(responseText);
                    if (response.getCode() == 0) { //0=success
                        // On success, an alert thanks the user, and its button leaves the page
                        // through goBack.
                        AlertPopup.showSimple(activity, "感谢您的反馈！我们会认真处理\n您的意见或者建议。", "知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goBack();
                            }
                        }, false);
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                        // The server message has already been shown at this point. After re-login,
                        // the whole submit runs again and reads the form fields anew.
                        if (response.getCode() == -2) { // -2 : 授权 Token 失效
                            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    submitSuggestion();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed, and the user sees no message.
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

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_suggestion_expect;
    }
}
