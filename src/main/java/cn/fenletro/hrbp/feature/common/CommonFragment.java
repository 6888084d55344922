/*
 * Builds and submits a general approval request from a title, a detail text, approvers picked
 * through a ProcessLayout, copy recipients shown in a grid, and attachments of three kinds. Photos
 * come back from an image selector, while linked documents and contacts come back through
 * onActivityResult. All of them land in the shared attachments, copyIds and processItems lists. On
 * commit, submitApply validates the form and uploads any local images first, writing the returned
 * URLs back into the image attachments, and then postApply sends the whole request. An
 * apply_resubmit event can refill the form from an earlier request, and onResume refreshes the
 * waiting and sent counters.
 */
package cn.fenletro.hrbp.feature.common;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Attachment;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.ProcessItem;
import cn.fenletro.hrbp.bean.common.CommonDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.adapter.GridCopyAddAdapter;
import cn.fenletro.hrbp.feature.common.support.AttachmentAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.ProcessLayout;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import com.bumptech.glide.Glide;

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
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommonFragment extends LsBaseFragment {

    /**
     * Extra keys read from the contact chooser's result in onActivityResult; EXTRA_ID must be
     * nonzero for the contact to be accepted.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ICON = "icon";

    @BindView(id = R.id.pl_process)
    private ProcessLayout mPlProcess;
    @BindView(id = R.id.copy_container)
    private GridView mCopyContainer;
    @BindView(id = R.id.edt_title)
    private EditText mEdtTitle;
    @BindView(id = R.id.tv_input_number)
    private TextView mTvInputNum;
    @BindView(id = R.id.edt_detail)
    private EditText mEdtDetail;
    @BindView(id = R.id.btn_attachment_add, click = true)
    private ImageView mBtnAttachmentAdd;
    @BindView(id = R.id.ll_attachment_list)
    private NoScrollListView mLlAttachmentList;
    @BindView(id = R.id.btn_commit, click = true)
    private TextView mBtnCommit;
    @BindView(id = R.id.tv_num1)
    private TextView mTvNum1;
    @BindView(id = R.id.tv_num2)
    private TextView mTvNum2;
    @BindView(id = R.id.ll_box1, click = true)
    private LinearLayout mLlBox1;
    @BindView(id = R.id.ll_box2, click = true)
    private LinearLayout mLlBox2;
    @BindView(id = R.id.ll_box3, click = true)
    private LinearLayout mLlBox3;
    @BindView(id = R.id.sv_content)
    private ScrollView mSvContent;
    private AttachmentAdapter attachmentAdapter;
    protected ListPopup popup;

    /**
     * Attachments of every kind in display order: type 0 are local images with a path, and types 1
     * and 2 are linked documents. fillDetail replaces this list object, so initAttachmentList has
     * to run again after it.
     */
    private List<Attachment> attachments = new ArrayList<>();
    /**
     * processItems and copyIds stay index-aligned: the contact with id copyIds[k] is shown by
     * processItems[k], and both lists are added to and removed from together.
     */
    private List<ProcessItem> processItems = new ArrayList<>();
    private List<Integer> copyIds = new ArrayList<>();
    /**
     * Set before the contact chooser opens for a copy recipient, so onActivityResult can tell that
     * result apart from an approver pick, which mPlProcess handles.
     */
    boolean waitingContactChoice;
    private GridCopyAddAdapter copyAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_approval_common;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);

        mEdtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the title length against 20; a seven-character title shows 7/20.
                mTvInputNum.setText(s.length() + "/20");
            }
        });
        initAttachmentList();

        // mPlProcess gets this fragment, and contact results that are not copy picks are handed
        // back to it in onActivityResult.
        mPlProcess.bindFragment(this);

        copyAdapter = new GridCopyAddAdapter(mCopyContainer, processItems, R.layout.v_copy_item);
        mCopyContainer.setAdapter(copyAdapter);
        mCopyContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the item count lies past the last copy recipient, so it
                // opens the contact chooser with request code 103. Any lower position removes that
                // recipient from both aligned lists.
                if (position == processItems.size()) {
                    waitingContactChoice = true;
                    LsSimpleBackActivity.startForResult(CommonFragment.this, null, SimpleBackPage.CONTACT_CHOOSE_HOME, 103);
                } else {
                    copyIds.remove(position);
                    processItems.remove(position);
                    copyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Wraps the current attachments list in a new adapter. The delete callback removes by position
     * from the field, so it follows whatever list the field holds.
     */
    private void initAttachmentList() {
        attachmentAdapter = new AttachmentAdapter(mLlAttachmentList, attachments, R.layout.item_document);
        attachmentAdapter.setDeleteListener(new AttachmentAdapter.OnDocumentItemDeleteListener() {
            @Override
            public void onItemDelete(int position) {
                attachments.remove(position);
                attachmentAdapter.notifyDataSetChanged();
            }
        });
        mLlAttachmentList.setAdapter(attachmentAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the counters reflect work done on the list pages opened from
        // here.
        loadGeneralNum();
    }

    /**
     * Fetches the waiting and sent counts. A count of 0 hides its badge, and so does a missing
     * key, since optInt then returns 0. A non-zero code or a parse error leaves the badges as they
     * were.
     */
    private void loadGeneralNum() {
        DataManage.get("/personal/api/generalNum", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                try {
                    CommonHttpPostResponse info = Parser.parseCommonHttpPostResponse(responseString);
                    if (info.getCode() == 0) {
                        JSONObject object = (JSONObject) info.getData();
                        int waitCount = object.optInt("wait");
                        mTvNum1.setVisibility(waitCount > 0 ? View.VISIBLE : View.GONE);
                        mTvNum1.setText(String.valueOf(waitCount));

                        int applyCount = object.optInt("send");
                        mTvNum2.setVisibility(applyCount > 0 ? View.VISIBLE : View.GONE);
                        mTvNum2.setText(String.valueOf(applyCount));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String responseString) {
                super.onFailure(responseString);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The three boxes open the approval, apply and copy lists. The attachment button opens a
        // popup with camera, album and linked-document choices, and the commit button starts
        // submitApply.
        if (i == mLlBox1.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_APPROVAL_LIST);
        } else if (i == mLlBox2.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_APPLY_LIST);
        } else if (i == mLlBox3.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_COPY_LIST);
        } else if (i == mBtnAttachmentAdd.getId()) {
            ListPopup.Builder builder = new ListPopup.Builder(mActivity);
            builder.addItem(1, "拍照");
            builder.addItem(2, "相册");
            builder.addItem(3, "关联单据");
            popup = builder.build();
            popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent event) {
                    // Items 1 and 2 both open the image selector, with item 1 going straight to
                    // the camera; item 3 opens linked documents with request code 101. The popup
                    // closes after any choice.
                    switch (event.getId()) {
                        case 1:
                            openImageSelector(true);
                            break;
                        case 2:
                            openImageSelector(false);
                            break;
                        case 3:
                            LsSimpleBackActivity.startForResult(CommonFragment.this, null, SimpleBackPage.COMMON_LINK_DOCMENTS, 101);
                            break;
                    }
                    popup.dismiss();
                }
            });
            popup.show();
        } else if (i == mBtnCommit.getId()) {
            submitApply();
        }
        super.onClick(v);
    }

    /**
     * Opens the multi-image selector for up to nine images with request code 109, and b true jumps
     * straight to the camera. The picked paths come back as select_result in onActivityResult.
     */
    private void openImageSelector(boolean b) {
        ArrayList<String> defaultSelect = new ArrayList<>();

        // CHECKSTYLE:OFF Indentation
        Intent intent = new Intent(mActivity, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 直接跳到拍照界面
        intent.putExtra("jump_camera", b);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 9);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        intent.putStringArrayListExtra("default_list", defaultSelect);
        // CHECKSTYLE:ON
        startActivityForResult(intent, 109);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The flag is read and cleared before dispatch, so any result, even a cancelled one, ends
        // the copy-pick state.
        boolean copyChoice = waitingContactChoice;
        waitingContactChoice = false;
        // Request 109 adds each picked image as a type-0 attachment, named after its file and
        // keeping the local path. Result code 1001 appends the parcelled attachments. Result code
        // 1003 carries a contact, which becomes a copy recipient or goes to mPlProcess. Any other
        // result only reaches the superclass.
        if (requestCode == 109) {
            if (intent == null) {
                return;
            }
            ArrayList<String> images = intent.getStringArrayListExtra("select_result");
            for (int i = 0; i < images.size(); i++) {
                String path = images.get(i);
                File imgFile = new File(path);
                attachments.add(new Attachment(0, imgFile.getName(), "", path));
                attachmentAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1001) {
            if (intent == null) {
                return;
            }
            ArrayList<Attachment> array = intent.getParcelableArrayListExtra("data");
            for (int i = 0; i < array.size(); i++) {
                attachments.add(array.get(i));
                attachmentAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1003) {
            if (intent != null) {
                if (copyChoice) {
                    int id = intent.getIntExtra(EXTRA_ID, 0);
                    // An id of 0 means the extra was absent; both that and an id already in
                    // copyIds are refused with a toast, and nothing is added.
                    if (id == 0 || copyIds.contains(id)) {
                        ToastUtils.show(mActivity, "不可重复选取！");
                        return;
                    }
                    copyIds.add(id);
                    processItems.add(new ProcessItem(intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_ICON),
                            intent.getStringExtra(EXTRA_TITLE)));
                    copyAdapter.notifyDataSetChanged();
                    // CHECKSTYLE:OFF
                    mSvContent.post(new Runnable() {
                        @Override
                        public void run() {
                            mSvContent.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    // CHECKSTYLE:ON
                } else {
                    mPlProcess.handleResult(intent);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void submitApply() {
        // Checks run in the order title, detail, approvers and stop at the first failure with a
        // toast. Detail may hold at most 150 characters, so 151 fails.
        if (StringUtils.a(mEdtTitle.getText().toString())) {
            ToastUtils.show(mActivity, "申请标题不能为空！");
            return;
        }

        String detail = mEdtDetail.getText().toString();
        if (StringUtils.a(detail)) {
            ToastUtils.show(mActivity, "申请详情不能为空！");
            return;
        } else if (detail.length() > 150) {
            ToastUtils.show(mActivity, "申请详情不能超过150字！");
            return;
        }

        if (mPlProcess.getChooseList().length() == 0) {
            ToastUtils.show(mActivity, "请选择审批人！");
            return;
        }

        // Image attachments are joined for upload. When that string is empty there is nothing to
        // upload, and postApply runs at once without a dialog here.
        String imageString = attachmentAdapter.joinAttachments(0, true);
        if (StringUtils.a(imageString)) {
            postApply();
        } else {
            showLoadingDialog();
            Map<String, String> params = new HashMap<>();
            params.put("img_base64", imageString);
            DataManage.post("/personal/api/imageUpload", true, null, params, new RequestCallBack() {
                @Override
                public void onSuccess(String responseString) {
                    super.onSuccess(responseString);
                    try {
                        CommonHttpPostResponse info = Parser.parseCommonHttpPostResponse(responseString);
                        if (info.getCode() == 0) {
                            JSONArray urlArray = (JSONArray) info.getData();
                            // URL i goes to the i-th type-0 attachment, in the order they were
                            // joined; URLs beyond those attachments are dropped.
                            for (int i = 0, j = 0; i < urlArray.length() && j < attachments.size(); j++) {
                                if (attachments.get(j).getType() == 0) {
                                    attachments.get(j).setUrl(urlArray.getString(i++));
                                }
                            }
                            postApply();
                        } else {
                            // Code 504 starts a login whose success reruns submitApply from
                            // validation onward. The server message is toasted for every non-zero
                            // code.
                            if (info.getCode() == 504) {
                                LoginUtils.login(mActivity, new LoginResultListener() {

                                    @Override
                                    public void onLoginSuccess() {
                                        submitApply();
                                    }
                                });
                            }
                            ToastUtils.show(mActivity, info.getMsg().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String responseString) {
                    super.onFailure(responseString);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Pairs with showLoadingDialog above.
                    dismissDialog();
                }
            });
        }


    }

    /**
     * Sends the request itself. Attachments of types 0, 1 and 2 are joined into the attachment,
     * gid and vid parameters, and each is left out when empty.
     */
    private void postApply() {
        Map<String, String> params = new HashMap<>();
        params.put("title", mEdtTitle.getText().toString());
        params.put("detail", mEdtDetail.getText().toString());
        params.put("approvals_id", mPlProcess.getChooseList().toString());
        String attachmentIdsString = attachmentAdapter.joinAttachments(0, false);
        if (!StringUtils.a(attachmentIdsString)) {
            params.put("attachment", attachmentIdsString);
        }

        String gidIdsString = attachmentAdapter.joinAttachments(1, false);
        if (!StringUtils.a(gidIdsString)) {
            params.put("gid", gidIdsString);
        }

        String vacateIdsString = attachmentAdapter.joinAttachments(2, false);
        if (!StringUtils.a(vacateIdsString)) {
            params.put("vid", vacateIdsString);
        }

        StringBuilder sb = new StringBuilder();

        // Joins the copy ids with commas and then drops the trailing one, so ids 5 and 9 become
        // 5,9. With no ids, cc is not sent.
        for (int i = 0; i < copyIds.size(); i++) {
            sb.append(copyIds.get(i));
            sb.append(",");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            params.put("cc", sb.toString());
        }

        showLoadingDialog();
        DataManage.post("/personal/api/generalCreate", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                try {
                    CommonHttpPostResponse info = Parser.parseCommonHttpPostResponse(responseString);
                    // On success the apply list opens and this page finishes. On 504 a login
                    // reruns postApply alone, so the image URLs set by the earlier upload are
                    // kept.
                    if (info.getCode() == 0) {
                        ToastUtils.show(mActivity, "提交成功！");
                        LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.COMMON_APPLY_LIST);
                        finish();
                    } else {
                        if (info.getCode() == 504) {
                            LoginUtils.login(mActivity, new LoginResultListener() {

                                @Override
                                public void onLoginSuccess() {
                                    postApply();
                                }
                            });
                        }
                        ToastUtils.show(mActivity, info.getMsg().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String responseString) {
                super.onFailure(responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure and closes the dialog opened just above.
                dismissDialog();
            }
        });
    }

    /**
     * Registration lets "apply_resubmit" events reach acceptEventBus; onStop undoes
     * it.
     */
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "apply_resubmit")
    protected void acceptEventBus(AndroidBUSBean ev) {
        switch (ev.getStatus()) {
            case 4:
                CommonDetail detail = (CommonDetail) ev.getObject();
                if (detail != null) {
                    fillDetail(detail);
                }
                break;
        }
    }

    /**
     * Copies the title and detail into the form and adopts the detail's attachment list. For each
     * attachment, Glide fetches the file at its URL on the io scheduler, and the local path is set
     * on the main thread once it is ready. initAttachmentList then rebuilds the adapter over the
     * adopted list, and it runs before those downloads finish.
     */
    public void fillDetail(CommonDetail detail) {
        mEdtTitle.setText(detail.getTitle());
        mEdtDetail.setText(detail.getDetail());
        attachments = detail.getAttachmentList();
        for (int i = 0; i < attachments.size(); i++) {
            final Attachment attachment = attachments.get(i);

            // Download the attachment image in the background and keep its local path
            Observable.create(new Observable.OnSubscribe<String>() {

                @Override
                public void call(rx.Subscriber<? super String> sub) {
                    try {
                        File imageFile = Glide.with(mActivity).load(attachment.getUrl())
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        sub.onNext(imageFile.getAbsolutePath());
                    } catch (Exception e) {
                        sub.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            attachment.setPath(s);
                        }
                    });
        }
        initAttachmentList();
    }
}
