/*
 * Shows one broadcast, identified by the radio_id extra, with its replies, and lets a receiver
 * post a reply. loadData requests /im_radio_info and passes the body to handleResponse, with
 * parseResponse supplying parseDetail. showData then reads the parsed entity as a RadioDetail. If
 * the broadcast expects replies, loadComments fetches /im_radio_comment and lays the area out in
 * one of two ways. A creator sees reply counts and a link to the not-replied list; a receiver sees
 * their own reply status and, with none yet, the reply input. submitComment posts
 * /im_radio_addcomment and closes with result 1013.
 */
package cn.fenletro.hrbp.radio;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.radio.CommentList;
import cn.fenletro.hrbp.bean.radio.RadioDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.radio.support.RadioCommentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class RadioInfoFragment extends LsBaseSimpleFragment {

    public static final String RADIO_ID_KEY = "radio_id";
    public static final String IS_COMMENTED_KEY = "is_commented";

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;
    @BindView(id = R.id.tv_created_name)
    private TextView mTvCreatedName;
    @BindView(id = R.id.tv_created_at)
    private TextView mTvCreatedAt;
    @BindView(id = R.id.tv_content)
    private TextView mTvContent;
    @BindView(id = R.id.tv_comment_tip)
    private TextView mTvCommentTip;
    @BindView(id = R.id.v_comment_bg)
    private View mCommentBg;
    @BindView(id = R.id.rl_list_head)
    private ViewGroup mRlListHead;
    @BindView(id = R.id.tv_comment_num)
    private TextView mTvCommentNum;
    @BindView(click = true, id = R.id.tv_no_comment)
    private TextView mTvNoComment;
    @BindView(id = R.id.lv_comment_list)
    private NoScrollListView mLvCommentList;
    @BindView(id = R.id.ll_comment_list)
    private ViewGroup mLlCommetnList;
    @BindView(id = R.id.ll_comment)
    private ViewGroup mLlCommetn;
    @BindView(id = R.id.edt_comment)
    private TextView mEdtComment;
    @BindView(click = true, id = R.id.rl_comment)
    private ViewGroup mRlComment;

    /**
     * Defaults to 0 when the extra is missing. It is sent as-is to every request here and as a
     * string to the child pages.
     */
    private int radioId;
    private boolean isCommented;

    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseDetail(s);
    }

    @Override
    protected void initData() {
        // Both extras are read before super.initData so they are set before loading begins through
        // the base class.
        radioId = getIntent().getIntExtra(RADIO_ID_KEY, 0);
        isCommented = getIntent().getBooleanExtra(IS_COMMENTED_KEY, false);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_radio_info;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The right title icon opens the receiver list for this broadcast. The id is passed as a
        // string under "id".
        getTitleBar().setRightIcon(R.mipmap.icon_group_set).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("id", String.valueOf(radioId));
                LsSimpleBackActivity.start(activity, map, SimpleBackPage.RADIO_RECEIVE_LIST);
            }
        });
    }

    @Override
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("radio_id", radioId);
        DataManage.request("/im_radio_info", true, null, map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        handleResponse(t);
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        super.onFailure(strMsg);
                        // A failed detail request shows the network error state instead of the
                        // content.
                        showNetworkError();
                    }
                });
    }

    /**
     * Parses the whole body into a new RadioDetail. Parse errors surface as
     * HttpResponseResultException from parseResponse.
     */
    protected RadioDetail parseDetail(String t) throws HttpResponseResultException {
        return Parser.parseObject(new RadioDetail(), t);
    }

    @Override
    protected void showData() {
        // entity holds the object produced by parseResponse, so every cast here and below assumes
        // the detail load succeeded first.
        mTvTitle.setText(((RadioDetail) entity).getRadio_title());
        mTvContent.setText(((RadioDetail) entity).getRadio_content());
        mTvCreatedName.setText(((RadioDetail) entity).getCreated_name());
        mTvCreatedAt.setText(((RadioDetail) entity).getCreated_at());
        // The reply tag is shown only for broadcasts that expect replies. Its text for receivers
        // is filled later by loadComments.
        mTvCommentTip.setVisibility(((RadioDetail) entity).isComment() ? View.VISIBLE : View.GONE);

        if (((RadioDetail) entity).isComment()) {
            // A creator gets the fixed "需要回复" label on a gray background. A receiver's label
            // depends on whether they have replied, which only the comment list reveals.
            if (((RadioDetail) entity).isCreator()) {
                mTvCommentTip.setText("需要回复");
                mTvCommentTip.setBackgroundResource(R.drawable.bg_light_gray_circle);
            }
            loadComments();
        }

    }

    private void loadComments() {
        Map<String, Object> map = new HashMap<>();
        map.put("radio_id", radioId);
        DataManage.request("/im_radio_comment", true, null, map,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            CommentList commentList = Parser.parseObject(new CommentList(), t);
                            // The comment area is made visible first. The receiver branch below
                            // hides it again when there is nothing to list.
                            mCommentBg.setVisibility(View.VISIBLE);
                            mLlCommetnList.setVisibility(View.VISIBLE);
                            List comments = commentList.getCommentList();
                            RadioCommentAdapter adapter = new RadioCommentAdapter(mLvCommentList, comments, R.layout.item_radio_comment);
                            mLvCommentList.setAdapter(adapter);
                            if (((RadioDetail) entity).isCreator()) {
                                mRlListHead.setVisibility(View.VISIBLE);
                                mTvCommentNum.setText("共" + comments.size() + "人回复");
                                // The not-replied count is the total receivers minus the reply
                                // count, e.g. total 10 and 4 replies shows "未回复（6）".
                                mTvNoComment.setText("未回复（" + (((RadioDetail) entity).getTotal() - comments.size()) + "）");
                            } else {
                                // For a receiver, an empty list means no reply yet: red "未回复",
                                // list hidden and the reply input shown. Any reply gives gray
                                // "已回复".
                                mTvCommentTip.setText(comments.isEmpty() ? "未回复" : "已回复");
                                mTvCommentTip.setBackgroundResource(comments.isEmpty() ? R.drawable.bg_red_circle : R.drawable.bg_light_gray_circle);
                                mRlListHead.setVisibility(View.GONE);
                                if (comments.isEmpty()) {
                                    mCommentBg.setVisibility(View.GONE);
                                    mLlCommetnList.setVisibility(View.GONE);
                                    mLlCommetn.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (HttpResponseResultException e) {
                            // Parse failures show the exception's toast and pass its code to
                            // handleErrorCode. The comment area stays as it was.
                            e.printStackTrace();
                            e.showToast(activity);
                            handleErrorCode(e.getErrorCode(), e.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(String strMsg) {
                        super.onFailure(strMsg);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Opens the not-replied list with this broadcast's id and title. It relies on the detail
        // having loaded, since the title comes from entity.
        if (vid == mTvNoComment.getId()) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", String.valueOf(radioId));
            map.put("title", ((RadioDetail) entity).getRadio_title());
            LsSimpleBackActivity.start(activity, map, SimpleBackPage.RADIO_NO_COMMENT_LIST);
        } else if (vid == mRlComment.getId()) {
            submitComment();
        }

        super.onClick(v);
    }

    private void submitComment() {
        String content = mEdtComment.getText().toString();
        // Empty replies are stopped here with a toast and no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(activity, "回复内容不能为空！");
        } else {
            // The dialog is dismissed in onFinish, so it closes after success, error code or
            // failure alike.
            showLoadingDialog();
            Map<String, Object> map = new HashMap<>();
            map.put("radio_id", radioId);
            map.put("content", content);
            DataManage.request("/im_radio_addcomment", true, null, map,
                    new RequestCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                CommonHttpPostResponse postResponse = Parser.parseCommonHttpPostResponse(t);
                                if (postResponse.getCode() == 0) {
                                    ToastUtils.show(activity, "提交成功!");
                                    // Result 1013 tells the opening page that a reply was posted
                                    // before this page closes.
                                    activity.setResult(1013);
                                    activity.finish();
                                } else {
                                    // Non-zero codes go to the base class handler first, then the
                                    // server message is shown, and the page stays open for another
                                    // try.
                                    handleErrorCode(postResponse.getCode(), postResponse.getMsg());
                                    ToastUtils.show(activity, postResponse.getMsg());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String strMsg) {
                            super.onFailure(strMsg);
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
