/*
 * Runs a compose-mail screen whose form is a web page loaded into the inherited webView, with
 * native pickers, attachment uploads and the final post handled here. Bridge handlers registered
 * in initView let the page toggle the send button, open contact pickers or open the attachment
 * dialog. Results come back through onActivityResult, which either pushes contacts into the page
 * or turns picked files into SlaveData entries. Each entry is added to the shared mSlaves list,
 * uploaded at once and drawn by MailSlaveAdapter. Sending or saving a draft asks the page for its
 * content, then submitMail posts it along with the server ids of the uploaded attachments.
 */
package cn.fenletro.hrbp.feature.mail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.mail.MailDetail;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.client.ProgressRequestBody;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectMailFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.message.VacateSendDialog;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ImageUtils;
import cn.fenletro.hrbp.utils.KeyBoardListener;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.HorizontalListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import cwj.androidfilemanage.activity.MainFragmentActivity;
import cwj.androidfilemanage.bean.FileInfo;
import cwj.androidfilemanage.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;

/**
 * Compose screen whose form is a web page in webView. The page asks for native work through
 * bridge handlers (contact picking, attachments) and returns its content through the "commit" and
 * "cancel" handlers; this class uploads attachments and posts the mail.
 */
public class MailAddFragment extends LsBaseWebFragment {

    /**
     * Request code for the image selector; openImageSelector always uses it, and the camera option
     * also passes it as the maximum selection count, which makes that count 1.
     */
    private static final int ACTION_IMAGE = 0X01;

    private static final int ACTION_FILE = 0X02;

    public static final String ID_KEY = "id";

    /**
     * 原邮件 ID
     */
    public static final String COMMON_ID_KEY = "common_id";

    public static final String TYPE_KEY = "type";

    public static final String SLAVE_KEY = "slave";

    /**
     * Opens an empty compose screen; with no arguments, readArguments leaves every int field at 0
     * and mSlaves null.
     */
    public static void start(Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.MAIL_ADD);
    }


    /**
     * Opens the screen with an existing mail's context, under the same keys that readArguments
     * reads back from the activity intent; a type of 1 makes the slaves list the starting
     * attachments.
     */
    public static void startWithParams(Activity context, int id, int commonId, int type, List<SlaveData> slaves) {
        Map<String, Object> args = new HashMap<>();
        args.put(ID_KEY, id);
        args.put(COMMON_ID_KEY, commonId);
        args.put(TYPE_KEY, type);
        args.put(SLAVE_KEY, slaves);
        LsSimpleBackActivity.start(context, args, SimpleBackPage.MAIL_ADD);
    }

    @BindView(id = R.id.ll_network_tip)
    private ViewGroup mLlNetWorkTip;

    @BindView(id = R.id.ll_slave)
    private ViewGroup mLlSlave;

    @BindView(id = R.id.lv_slave)
    private HorizontalListView mLvSlave;

    /**
     * Requests the camera and storage permissions in PERMISSIONS before the attachment dialog is
     * shown.
     */
    private PermissionUtil mPermissionUtil;

    private KeyBoardListener mKeyBoardListener;

    /**
     * Draws mSlaves into the horizontal strip and must be notified after every change to that
     * list.
     */
    private MailSlaveAdapter mSlaveAdapter;

    /**
     * Attachments shown in the strip, in upload order; progress callbacks, the adapter, the close
     * button and submitMail all read this one list, and it is non-null after initView.
     */
    private List<SlaveData> mSlaves;

    /**
     * Sent to the page as "common_id" during init, only when greater than 0.
     */
    private int mId;

    /**
     * Sent to the server as "common_id" only when mType is 1.
     */
    private int mCommonId;

    /**
     * Value 1 marks a forward: it keeps the passed attachments and sets is_forward in submitMail.
     */
    private int mType;

    /**
     * Set to 1 by the recipient picker and 2 by the copy picker before the contact screen opens,
     * so the shared result handler knows which page handler to update.
     */
    private int mChooseTarget;

    /**
     * Width used per strip item when scrolling to the end after attachments are added.
     */
    private float mItemHeight;

    /**
     * Running byte total of all attachments, checked against the 50 MB limit in addAttachments and
     * reduced when an item is removed.
     */
    private long mTotalSize;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mail_add;
    }

    @Override
    protected void readArguments() {
        // Set before super.readArguments so the fixed compose page address is in place once the
        // base class takes over.
        url = "https://hybrid.mailapp.example/#/cover-email";
        mId = getActivityIntent().getIntExtra(ID_KEY, 0);
        mCommonId = getActivityIntent().getIntExtra(COMMON_ID_KEY, 0);
        mType = getActivityIntent().getIntExtra(TYPE_KEY, 0);
        // Stays null when the extra is absent; initView replaces it with an empty list unless this
        // is a forward.
        mSlaves = getActivityIntent().getParcelableArrayListExtra(SLAVE_KEY);
        super.readArguments();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setLeftIcon(-1).setLeftText("取消").setLeftClickListener(this);
        getTitleBuilder().setRightText("发送").setRightClickListener(this);
        mPermissionUtil = new PermissionUtil();
        Resources res = AppContext.getInstance().getResources();
        mItemHeight = res.getDimension(R.dimen.space_180px);
        // For a forward, the passed attachments count toward the size limit from the start, so new
        // files can only fill what is left of 50 MB.
        if (mType == 1 && mSlaves != null) {
            for (int i = 0; i < mSlaves.size(); i++) {
                mTotalSize+=mSlaves.get(i).getSize();
                mLlSlave.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-forward screens drop any passed attachments and start empty, which lets later
            // code call mSlaves.size() without a null check.
            mSlaves = new ArrayList<>();
        }
        mSlaveAdapter = new MailSlaveAdapter();
        mLvSlave.setAdapter(mSlaveAdapter);
        // The page reports whether any recipient is filled in; send is enabled only when the data
        // is exactly "true", so empty, null or any other string disables it.
        webView.registerHandler("hasReceive", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data) && data.equals("true")) {
                    getTitleBuilder().setRightEnabled(true);
                } else {
                    getTitleBuilder().setRightEnabled(false);
                }
            }
        });

        // The picker title and the mChooseTarget value are the only differences from chooseCopy;
        // both reuse the same request code, which onActivityResult tells apart by mChooseTarget.
        webView.registerHandler("chooseReceive", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mChooseTarget = 1;
                ContactMultiSelectMailFragment.launchMultiSelectMail(MailAddFragment.this, "选择收件人", true);
            }
        });

        webView.registerHandler("chooseCopy", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mChooseTarget = 2;
                ContactMultiSelectMailFragment.launchMultiSelectMail(MailAddFragment.this, "选择抄送人", true);
            }
        });

        // The attachment dialog appears only after both permissions in PERMISSIONS are granted;
        // when they are refused, the page's request does nothing.
        webView.registerHandler("chooseSlave", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mPermissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
                    @Override
                    public void onGranted() {
                        showAttachmentDialog();
                    }
                }, PERMISSIONS);
            }
        });
        // The init payload always carries the token and adds "common_id" and "type" only when
        // positive, so for a fresh compose (mId 0, mType 0) the page receives only the token.
        Map<String, Object> map = new HashMap<>();
        map.put("token", UserManager.getToken());
        if (mId > 0) {
            map.put("common_id", mId);
        }
        if (mType > 0) {
            map.put("type", mType);
        }
        JSONObject jsonInit = new JSONObject();
        jsonInit = DataManage.mapToJson(jsonInit, map);
        // The init call is sent before loadUrl below, and its reply is ignored.
        webView.callHandler("init", jsonInit.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String result) {

            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            errorLayout.setErrorType(2);
        }
        mKeyBoardListener = new KeyBoardListener(activity);
        mKeyBoardListener.attachLayoutListener();
        // While the soft keyboard is up the attachment strip is hidden, and it comes back when the
        // keyboard closes; with no attachments the strip is left as it is.
        mKeyBoardListener.setChangeListener(new KeyBoardListener.OnKeyBoardChangeListener() {
            @Override
            public void onKeyBoardChanged(boolean isVisible, int height) {
                if (mSlaves.size() > 0) {
                    mLlSlave.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * 选择照片、相机、文件
     */
    private void showAttachmentDialog() {
        Resources res = AppContext.getInstance().getResources();
        int dialogPadding = (int) res.getDimension(R.dimen.space_24px);
        VacateSendDialog dialog = new VacateSendDialog(activity);
        // The dialog is given three labelled options; the click listener below receives them as
        // items 1 to 3, in the order they are passed here.
        dialog.build().setPadding(dialogPadding, -1, dialogPadding, -1)
                .setItems("上传附件", "照片", R.mipmap.adj_img, "相机", R.mipmap.adj_photo, "文件", R.mipmap.adj_file, "照片", 0)
                .setCancelable(true).setCanceledOnTouchOutside(true)
                .setOnDialogItemClickListener(new VacateSendDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int item) {
                        switch (item) {
                            case 1:
                                // Photo library: up to 9 images, with the camera still offered
                                // inside the selector.
                                openImageSelector(false, 9);
                                break;
                            case 2:
                                // Camera: jumps straight to the camera with a maximum of
                                // ACTION_IMAGE, that is 1.
                                openImageSelector(true, ACTION_IMAGE);
                                break;
                            case 3://文件
                                // The file manager result arrives under request code 121, which
                                // onActivityResult reads from the "file_list" extra.
                                Intent fileSelectIntent = new Intent(activity, MainFragmentActivity.class);
                                startActivityForResult(fileSelectIntent, 121);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Starts the multi-image selector with an empty preselection; results always come back under
     * ACTION_IMAGE, whichever mode was chosen.
     */
    private void openImageSelector(boolean isCamera, int maxCount) {
        ArrayList<String> mSelectPath = new ArrayList<>();
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("jump_camera", isCamera);
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", mSelectPath);
        startActivityForResult(intent, ACTION_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Contact picker results are handled here and never reach super.onActivityResult; the
        // picked contacts become a JSON array of objects with string "id" and "name", which goes
        // to the page's update handler for recipients or copies.
        if (resultCode == 1011 && requestCode == 111) {//联系
            if (data != null) {
                ArrayList<ContactList.Contact> results = data.getParcelableArrayListExtra("selected");
                if (results != null) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0; i < results.size(); i++) {
                            ContactList.Contact contact = results.get(i);
                            JSONObject jsObj = new JSONObject();
                            jsObj.put("id", String.valueOf(contact.getId()));
                            jsObj.put("name", contact.getName());
                            jsonArray.put(jsObj);
                        }
                        // A value other than 1 or 2 means no picker was opened from this screen,
                        // and the built array is dropped.
                        switch (mChooseTarget) {
                            case 1:
                                webView.callHandler("updateReceive", jsonArray.toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {

                                    }
                                });
                                break;
                            case 2:
                                webView.callHandler("updateCopy", jsonArray.toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String s) {

                                    }
                                });
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Every other result is turned into FileInfo entries; a null intent returns early,
            // before super.onActivityResult is called.
            List<FileInfo> datas = new ArrayList<>();
            // Each selected path is wrapped in a File, read into a FileInfo and marked as a photo
            // before being added as an attachment.
            if (requestCode == ACTION_IMAGE) {
                if (data == null)
                    return;
                List<String> result = data.getStringArrayListExtra("select_result");
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        File file = new File(result.get(i));
                        FileInfo fileInfo = FileUtil.getFileInfo(file);
                        fileInfo.setPhoto(true);
                        datas.add(fileInfo);
                    }
                    addAttachments(datas);
                }
            } else if (requestCode == 121) {
                if (data == null)
                    return;
                // A missing "file_list" extra gives null, which addAttachments ignores.
                ArrayList<FileInfo> files = data.getParcelableArrayListExtra("file_list");
                addAttachments(files);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 添加附件
     *
     * @param fileInfos 附件
     */
    private void addAttachments(List<FileInfo> fileInfos) {
        // Adds a batch of picked files as local attachments and starts their uploads; a null list
        // does nothing.
        if (fileInfos != null) {
            // Sizes add up in a local copy, so a batch that crosses the limit leaves mTotalSize
            // and mSlaves untouched.
            long totalSize  = mTotalSize;
            List<SlaveData> slaves = new ArrayList<>();
            for (int i = 0; i < fileInfos.size(); i++) {
                FileInfo fileInfo = fileInfos.get(i);
                totalSize += fileInfo.getFileSize();
                // The limit is 52,428,800 bytes; with 40 MB already attached, picking files of 8
                // MB and 5 MB passes at 48 MB, fails at 53 MB, and rejects the whole batch with a
                // toast.
                if ((totalSize) > (50 * 1024 * 1024)) {
                    ToastUtils.show(activity, "您上传的附件已超过50M");
                    return;
                }
                SlaveData slave = new SlaveData();
                slave.setLocal(true);
                String name = fileInfo.getFileName();
                slave.setPhoto(FileUtil.hasSuffix(name, MailDetail.mPicSuffix));
                slave.setName(name);
                slave.setSource(fileInfo.getFilePath());
                slave.setSize(fileInfo.getFileSize());
                slave.setSizeStr(FileUtil.formatSize(fileInfo.getFileSize()));
                slaves.add(slave);
            }
            mTotalSize  = totalSize;
            // New entries go at the end, so their positions are index, index + 1 and so on, and
            // those positions are passed to uploadSlave.
            int index = mSlaves.size();
            mSlaves.addAll(index, slaves);
            mSlaveAdapter.notifyDataSetChanged();
            // The scroll is delayed by 200 ms, giving the list time to lay out the new items
            // before it moves to size times item width.
            mLvSlave.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLvSlave.scrollToOffset((int) (mSlaves.size() * mItemHeight));
                }
            }, 200);
            // Uploads start only after the entries are in mSlaves, because the progress and result
            // callbacks skip any slave the list does not contain.
            for (int i = 0; i < slaves.size(); i++) {
                uploadSlave(index + i, slaves.get(i));
            }
            mLlSlave.setVisibility(mSlaves.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 上传附件
     *
     * @param index 附件位置
     * @param slave 附件
     */
    private void uploadSlave(final int index, final SlaveData slave) {
        // Uploads one attachment with the token and its name; the index is passed on only when a
        // retry follows a re-login.
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("file_name", slave.getName());
        DataManage.upload("/mail_app_upload", null, new File(slave.getSource()), params, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long hasWrittenLen, long totalLen, boolean hasFinish) {
                // Callbacks update the attachment they upload, and skip it once it has been
                // removed from the list in the meantime.
                if (mSlaves.contains(slave)) {
                    // Progress is a percentage, for example 512 of 2048 bytes gives 25; the float
                    // cast avoids integer division. On finish it goes back to 0, which hides the
                    // progress label in the adapter.
                    slave.setProgress(hasFinish ? 0 : (int) ((hasWrittenLen / (float) totalLen) * 100));
                    mSlaveAdapter.notifyDataSetChanged();
                }
            }
        }, new RequestCallBack() {

            @Override
            public void onNext(String response) {
                super.onNext(response);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(response);
                    // On code 0 the returned data becomes the slave id; send and submitMail treat
                    // a non-empty id as a finished upload.
                    if (result.getCode() == 0) {
                        if (mSlaves.contains(slave)) {
                            String filePath = (String) result.getData();
                            slave.setSlaveId(filePath);
                        }
                    } else {
                        // Code -2 shows the offline alert and uploads the same slave again once
                        // login finishes; any other code shows the server message.
                        if (result.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, result.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    uploadSlave(index, slave);
                                }
                            });
                        } else {
                            ToastUtils.show(activity, result.getMsg());
                        }
                        // 404 is the failure marker: the adapter shows it as failed with a
                        // tap-to-retry hint, and a tap on the label starts the upload again.
                        if (mSlaves.contains(slave)) {
                            slave.setProgress(404);
                            mSlaveAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String errorMsg) {
                super.logError(errorMsg);
                // Network errors mark the attachment failed in the same way, but only while it is
                // still in the list.
                if (mSlaves.contains(slave)) {
                    slave.setProgress(404);
                    mSlaveAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Dismisses whatever loading dialog the base fragment is showing once the upload
                // request ends.
                dismissDialog();
            }
        });

    }

    @Override
    public boolean handleBackPressed() {
        // The keyboard is hidden before the base class handles the back press.
        hideKeyboard();
        return super.handleBackPressed();
    }


    @Override
    public void onViewClicked(View view) {
        int id = view.getId();
        // Cancel: offline, the screen closes without asking the page; online, the page's cancel
        // handler returns the draft content.
        if (id == getTitleBuilder().getLeftTextId()) {
            if (!CheckerUtils.isNetworkAvailable()) {
                activity.finish();
                return;
            }

            webView.callHandler("cancel", new JSONObject().toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                    // Because && binds tighter than ||, the sheet shows when the page returned a
                    // non-empty result other than the text "null", or when any attachment exists;
                    // otherwise the screen just closes.
                    if (!TextUtils.isEmpty(s) && !s.equals("null") || (mSlaves != null && mSlaves.size() != 0)) {
                        ActionSheetDialog dialog = new ActionSheetDialog(activity);
                        dialog.build().setCancelable(true).setCanceledOnTouchOutside(true)
                                .addItem("不保存草稿", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onItemClick(int which) {
                                        hideKeyboard();
                                        activity.finish();
                                    }
                                }).addItem("保存草稿", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                // Saving a draft posts the page's cancel result with type 1; the
                                // screen closes only when the post succeeds.
                                submitMail(1, s);
                            }
                        }).show();
                    } else {
                        hideKeyboard();
                        activity.finish();
                    }
                }
            });
        } else if (id == getTitleBuilder().getRightTextId()) {
            // Send requires a connection; without one, the network tip is shown and nothing is
            // sent.
            if (!Utils.isNetworkConnected(activity)) {
                mLlNetWorkTip.setVisibility(View.VISIBLE);
                return;
            }
            // Every attachment needs a server id first, so a pending or failed upload blocks
            // sending with a toast.
            for (int i = 0; i < mSlaves.size(); i++) {
                if (TextUtils.isEmpty(mSlaves.get(i).getSlaveId())) {
                    ToastUtils.show(activity, "你有未上传完成的附件，请稍候重试");
                    return;
                }
            }
            // The send button stays disabled until the post's onCompleted enables it again, which
            // prevents a double submit while the page builds its content.
            getTitleBuilder().setRightEnabled(false);
            mLlNetWorkTip.setVisibility(View.GONE);
            // The page returns the mail as JSON, which submitMail parses; this is type 0, a real
            // send.
            webView.callHandler("commit", new JSONObject().toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String content) {
                    submitMail(0, content);
                }
            });
        }
        // The base class still sees every click, including the two title buttons handled above.
        super.onViewClicked(view);
    }

    /**
     * 提交邮件
     *
     * @param type 邮件类型
     * @param json 邮件信息 json
     */
    private void submitMail(final int type, final String json) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // Joins all slave ids with commas and strips the trailing one, so ids "a" and "b" become
        // "a,b"; with no attachments, "slave_data" is left out.
        String str = "";
        for (int i = 0; i < mSlaves.size(); i++) {
            str += mSlaves.get(i).getSlaveId();
            str += ",";
        }
        if (!TextUtils.isEmpty(str)) {
            params.put("slave_data", str.substring(0, str.length() - 1));
        }
        // The loading dialog stays up until onCompleted dismisses it.
        showLoadingDialog();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.optString("theme");
            // Title fallback: the page's "theme", then the first attachment's name, then a fixed
            // no-subject title.
            if (TextUtils.isEmpty(title) && mSlaves != null && mSlaves.size() > 0) {
                title = mSlaves.get(0).getName();
            }
            // The page's plain-text and HTML bodies go out as separate fields, taken from
            // "content_txt" and "content".
            params.put("title", TextUtils.isEmpty(title) ? "(无主题)" : title);
            params.put("content", jsonObject.optString("content_txt"));
            params.put("content_html", jsonObject.optString("content"));

            // Recipient and copy ids are added only when the page supplies them; a JSON parse
            // failure leaves out title, content and recipients, and the post still goes out.
            String receiveId = jsonObject.optString("receiveId");
            if (!TextUtils.isEmpty(receiveId)) {
                params.put("receive_eids", receiveId);
            }

            String copyId = jsonObject.optString("sendId");
            if (!TextUtils.isEmpty(copyId)) {
                params.put("copy_eids", copyId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Forwarding is flagged for mType 1 and then carries the original mail id, not mId.
        params.put("is_forward", mType == 1 ? 1 : 0);
        if (mType == 1) {
            params.put("common_id", mCommonId);
        }
        // On success two bus events close and refresh the mail screens, the second carrying a
        // message for draft or send, and this screen finishes.
        DataManage.post("/mail_add", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                super.onNext(response);
                try {
                    CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(response);
                    if (result.getCode() == 0) {
                        EventBus.getDefault().post(new AndroidBUSBean(3), "mail_close");
                        AndroidBUSBean actionBean = new AndroidBUSBean(0);
                        actionBean.setObject(type == 1 ? "草稿保存成功，可在电脑端草稿箱查看" : "邮件发送成功");
                        EventBus.getDefault().post(actionBean, "mail_refresh");
                        activity.finish();
                    } else if (result.getCode() == -2) {
                        // After a successful re-login the same type and content are submitted
                        // again.
                        LoginUtils.showOfflineAlert(activity, result.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                submitMail(type, json);
                            }
                        });
                    } else {
                        ToastUtils.show(activity, result.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String errorMsg) {
                super.logError(errorMsg);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Runs when the request ends either way, re-enabling send that onViewClicked
                // disabled.
                getTitleBuilder().setRightEnabled(true);
                dismissDialog();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard listener's activity after the base teardown; the null check covers
        // a destroy that happens before initView.
        if (mKeyBoardListener != null) {
            mKeyBoardListener.clearActivity();
        }
    }

    /**
     * Adapts mSlaves for the horizontal strip; each row shows a thumbnail or file icon, upload
     * state, name and size, with preview, retry and remove actions.
     */
    public class MailSlaveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSlaves.size();
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the position itself; rows read their data straight
            // from mSlaves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled views reuse their cached ViewHolder from the tag, so findViewById runs only
            // when a view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_mail_slave, null);
                holder.layoutBg = (ViewGroup) convertView.findViewById(R.id.ll_bg);
                holder.fileIcon = (ImageView) convertView.findViewById(R.id.iv_file);
                holder.progressText = (TextView) convertView.findViewById(R.id.tv_recent);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                holder.closeButton = (ImageView) convertView.findViewById(R.id.btn_close);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final SlaveData slave = mSlaves.get(position);

            ImageView mIconImage = holder.fileIcon;
            // Photos show the thumbnail when there is one, or otherwise the source; local files
            // load through Glide and server files through ImageUtils. Other files show an icon
            // chosen from the name.
            if (slave.isPhoto()) {
                String thumb = slave.getThumb();
                if (slave.isLocal()) {
                    Glide.with(mIconImage.getContext()).load(TextUtils.isEmpty(thumb) ? slave.getSource() : thumb).into(mIconImage);
                } else {
                    ImageUtils.showImageWithDrawable(AppContext.getInstance(), TextUtils.isEmpty(thumb) ? slave.getSource() : thumb, false, false, null, null, mIconImage);
                }
            } else {
                Glide.with(mIconImage.getContext()).load(cn.fenletro.hrbp.utils.FileUtil.getFileIconRes(slave.getName())).into(mIconImage);
                mIconImage.setOnClickListener(null);
            }
            // Replaces any listener set above, so every icon responds to a click.
            mIconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (slave.isPhoto()) {
                        ArrayList<String> images = new ArrayList<>();
                        int pos = 0;
                        // The preview index counts photos only: for [file, photoA, file, photoB],
                        // tapping position 3 gives images [A, B] and pos 1.
                        for (int i = 0; i < mSlaves.size(); i++) {
                            SlaveData slave = mSlaves.get(i);
                            if (slave.isPhoto()) {
                                if (i == position) {
                                    pos = images.size();
                                }
                                images.add(slave.getSource());
                            }
                        }
                        Intent intent = new Intent(activity, ImagePreviewActivity.class);
                        intent.putExtra("bundle_key_index", pos);
                        intent.putExtra("bundle_key_images", images);
                        activity.startActivity(intent);
                    } else {
                        SlaveDownloadFragment.start(activity, slave);
                    }
                }
            });

            TextView progressText = holder.progressText;
            int progress = slave.getProgress();
            // The label appears only for progress above 0, so 0 (not started or finished) hides it
            // and 404 shows the failure text.
            progressText.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
            progressText.setText(progress == 404 ? "失败\n点击重试" : "上传中\n" + progress + "%");
            progressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int progress = slave.getProgress();
                    // Only a failed item retries on tap; a label showing an upload in progress
                    // does nothing.
                    if (progress == 404) {
                        uploadSlave(position, slave);
                    }
                }
            });

            holder.nameText.setText(slave.getName());
            holder.sizeText.setText(slave.getSizeStr());

            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal lowers the size total and drops the entry; its upload callbacks then
                    // fail the contains checks and leave it alone.
                    mTotalSize-=slave.getSize();
                    mSlaves.remove(slave);
                    notifyDataSetChanged();
                    mLlSlave.setVisibility(mSlaves.size() == 0 ? View.GONE : View.VISIBLE);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so they are looked up only once per inflated view.
         */
        private class ViewHolder {
            private ViewGroup layoutBg;
            private TextView progressText;
            private TextView sizeText;
            private TextView nameText;
            private ImageView closeButton;
            private ImageView fileIcon;
        }

    }
    /**
     * Requested together before the attachment dialog, which can open the camera or the file
     * picker.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

}
