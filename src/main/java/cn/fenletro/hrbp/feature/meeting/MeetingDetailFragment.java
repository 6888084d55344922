/*
 * Shows one meeting's detail, fetched by id, and offers actions to cancel or adjust it. loadData
 * posts the id to /meeting_detail, and handleResponse parses the reply into the base class's
 * entity. showData renders that entity, and a parse failure switches to the error view with a
 * toast. Cancel asks for confirmation and then posts to /meeting_cancel, while adjust reopens
 * MeetingCreateFragment with the loaded detail. A "meeting_update" subscriber reloads the page, so
 * a change saved elsewhere shows up here.
 */
package cn.fenletro.hrbp.feature.meeting;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.meeting.MeetingDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.meeting.support.MeetingJoinsAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MeetingDetailFragment extends LsBaseSimpleFragment {

    public static final String EXTRA_ID = "id";
    @BindView(id = R.id.iv_status) private ImageView mIvStatus;
    @BindView(id = R.id.tv_status) private TextView mTvStatus;
    @BindView(id = R.id.tv_title) private TextView mTvTitle;
    @BindView(id = R.id.tv_time) private TextView mTvTime;
    @BindView(id = R.id.tv_location) private TextView mTvLocation;
    @BindView(id = R.id.tv_people) private TextView mTvPeople;
    @BindView(id = R.id.tv_content) private TextView mTvContent;
    @BindView(id = R.id.lv_joins) private TwoWayView mLvJoins;
    @BindView(id = R.id.ll_operation) private ViewGroup mLlOperation;
    @BindView(id = R.id.v_divider) private View mDivider;
    @BindView(id = R.id.btn_cancel, click = true) private TextView mBtnCancel;
    @BindView(id = R.id.btn_adjust, click = true) private TextView mBtnAdjust;
    /**
     * The meeting id comes from the launch intent, or 0 when the extra is missing; it is sent as
     * "id" in loadData.
     */
    private int meetingId;

    /**
     * It delegates to parseDetail, so the base class and handleResponse parse the reply the same
     * way.
     */
    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        return parseDetail(response);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meeting_detail;
    }

    public static void launchById(Activity activity, int id) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_ID, id);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.MEETING_DETAIL);
    }

    @Override
    protected void readArguments() {
        meetingId = getActivityIntent().getIntExtra(EXTRA_ID, 0);
        super.readArguments();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    protected void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", meetingId);
        DataManage.request("/meeting_detail",
                true,
                null,
                map,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        // On success the raw body goes to handleResponse, which both parses it and
                        // renders it.
                        handleResponse(response);
                    }

                    @Override
                    public void logError(String msg) {
                        super.logError(msg);
                        showNetworkError();
                    }
                }
        );
    }

    /**
     * Parser.parseObject fills the empty MeetingDetail from the body and returns it. It throws
     * HttpResponseResultException when the reply carries an error, and handleResponse reads the
     * code and message from that exception.
     */
    protected MeetingDetail parseDetail(String body) throws HttpResponseResultException {
        MeetingDetail meetingDetail = new MeetingDetail();
        meetingDetail = Parser.parseObject(meetingDetail, body);
        return meetingDetail;
    }

    @Override
    protected void handleResponse(String response) {
        // The error type is reset to 4 before each parse; handleErrorCode may switch it to 5 when
        // the error code is 2.
        emptyLayout.setErrorType(4);
        try {
            entity = parseDetail(response);
            showData();
        } catch (final HttpResponseResultException e) {
            showNetworkError();
            e.printStackTrace();
            final int code = e.getErrorCode();
            // The toast is posted to the UI thread. A positive code shows the server's message and
            // -1 shows a generic data-error text. Any other code shows no toast here and is left
            // to handleErrorCode.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code > 0) {
                        ToastUtils.showLong(activity, e.getErrorMsg());
                    } else if (code == -1) {
                        ToastUtils.showLong(activity, "服务器返回数据错误");
                    }
                }
            });
            handleErrorCode(code, e.getErrorMsg());
        }
    }

    @Override
    protected void handleErrorCode(int code, String msg) {
        super.handleErrorCode(code, msg);
        if (code == 2) {
            emptyLayout.setErrorType(5);
        }
    }

    @Override
    protected void showData() {
        mTvTitle.setText(((MeetingDetail) entity).getTitle());
        switch (((MeetingDetail) entity).getStatus()) {
            case "1":
                //未开始
                mIvStatus.setImageResource(R.mipmap.icon_meeting_no);
                mTvStatus.setTextColor(Color.parseColor("#0A8CE6"));
                break;
            case "2":
                //进行中
                mIvStatus.setImageResource(R.mipmap.icon_meeting_on);
                mTvStatus.setTextColor(Color.parseColor("#F5A623"));
                break;
            case "3":
                //已结束
                mIvStatus.setImageResource(R.mipmap.icon_meeting_finish);
                mTvStatus.setTextColor(Color.parseColor("#DDDDDD"));
                break;
        }
        mTvStatus.setText(((MeetingDetail) entity).getStatus_name());
        mTvTime.setText(((MeetingDetail) entity).getDate() + "  " + ((MeetingDetail) entity).getStart_at() + "-" + ((MeetingDetail) entity).getEnd_at());
        mTvLocation.setText(((MeetingDetail) entity).getRoomName());
        mTvPeople.setText(((MeetingDetail) entity).getEmployee_name());
        mTvContent.setText(((MeetingDetail) entity).getContent());
        mLvJoins.setAdapter(new MeetingJoinsAdapter(mLvJoins, ((MeetingDetail) entity).getJoinList()));
        // The operation bar is hidden only when neither action is allowed, and the divider is
        // shown only when both buttons are. For example, adjust allowed with cancel not allowed
        // gives a visible bar, no divider, no cancel button and a visible adjust button.
        mLlOperation.setVisibility(!((MeetingDetail) entity).isAdjust() && !((MeetingDetail) entity).isCancel() ? View.GONE : View.VISIBLE);
        mDivider.setVisibility(((MeetingDetail) entity).isAdjust() && ((MeetingDetail) entity).isCancel() ? View.VISIBLE : View.GONE);
        mBtnCancel.setVisibility(((MeetingDetail) entity).isCancel() ? View.VISIBLE : View.GONE);
        mBtnAdjust.setVisibility(!((MeetingDetail) entity).isAdjust() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewClicked(View v) {
        int i = v.getId();
        if (i == mBtnCancel.getId()) {
            // Only the sheet's single item triggers cancelMeeting; dismissing the sheet does
            // nothing.
            new ActionSheetDialog(activity).build()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setTitle("确认取消会议")
                    .addItem("确认取消", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(int which) {
                            cancelMeeting();
                        }
                    })
                    .show();
        } else if (i == mBtnAdjust.getId()) {
            // This passes the loaded entity, so the create page opens in adjust mode with this
            // meeting's fields.
            MeetingCreateFragment.launchAdjust(activity, (MeetingDetail) entity);
        }
        super.onViewClicked(v);
    }

    /**
     * The meeting id is taken from the loaded entity rather than from meetingId. Code -2 retries
     * the whole call after login, as submit does on the create page.
     */
    private void cancelMeeting() {
        showLoadingDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("id", ((MeetingDetail) entity).getId());
        DataManage.request("/meeting_cancel",
                true,
                null,
                map,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        try {
                            CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(response);
                            if (res.getCode() == 0) {
                                // This event also reaches this fragment's own subscriber below,
                                // which starts a reload just before goBack closes the page.
                                EventBus.getDefault().post(new AndroidBUSBean(0), "meeting_update");
                                ToastUtils.show(activity, res.getMsg());
                                goBack();
                            } else if (res.getCode() == -2) {
                                LoginUtils.showOfflineAlert(activity, res.getMsg(), new LoginResultListener() {
                                    @Override
                                    public void onFinished() {
                                        cancelMeeting();
                                    }
                                });
                            } else {
                                ToastUtils.show(activity, res.getMsg());
                            }
                        } catch (JSONException e) {
                            ToastUtils.showLong(activity, "服务器返回数据错误");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void logError(String msg) {
                        super.logError(msg);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissDialog();
                    }
                }
        );
    }

    /**
     * It receives events posted with the "meeting_update" tag and reloads only when the status is
     * 0, which is the status every poster in this package uses.
     */
    @Subscriber(tag = "meeting_update")
    protected void acceptEventBus(AndroidBUSBean bus) {
        if (bus.getStatus() == 0) {
            loadData();
        }
    }
}
