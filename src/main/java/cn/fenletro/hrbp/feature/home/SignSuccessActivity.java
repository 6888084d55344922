/*
 * Shows the result of an attendance punch: the caller passes rank, streak days and punch time
 * through start. initData reads them back, and showSignResult picks the sign-in or sign-out images
 * and texts by comparing them with the expected work window held by AppContext. Each share button
 * goes through saveAndShare. It snapshots the result view to an image file and passes the path
 * either to colleague selection or to a WeChat Moments share, and it finishes the activity on
 * every outcome. The share callbacks delete that file, and onActivityResult forwards results to
 * the Umeng share API.
 */
package cn.fenletro.hrbp.feature.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.feature.contact.select.single.ContactSingleSelectFragment;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.FileUtil;
import cn.fenletro.hrbp.utils.ImageUtils;
import cn.fenletro.hrbp.utils.ToastUtils;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class SignSuccessActivity extends LsBaseActivity {
    @BindView(id = R.id.iv_sign_in)
    private ImageView mIvSignIn;
    @BindView(id = R.id.iv_sign_out)
    private ImageView mIvSignOut;
    @BindView(id = R.id.tv_sign_msg)
    private TextView mTvSignMsg;
    @BindView(id = R.id.tv_sign_time)
    private TextView mTvSignTime;
    @BindView(id = R.id.tv_sign_tip)
    private TextView mTvSignTip;

    @BindView(id = R.id.v_animation)
    private LinearLayout mAnimationView;
    @BindView(id = R.id.ll_share)
    private ViewGroup mLlShare;
    @BindView(id = R.id.ll_download)
    private LinearLayout mLlDownload;

    /**
     * click = true makes these views deliver their clicks to onClick below.
     */
    @BindView(click = true, id = R.id.ll_share_colleague)
    private LinearLayout mLlShareColleague;
    @BindView(click = true, id = R.id.ll_share_friend)
    private LinearLayout mLlShareFriend;
    @BindView(click = true, id = R.id.btn_close)
    private ImageView mBtnClose;


    /**
     * The extra keys written here must match the ones read in initData. card_time is in seconds,
     * since showSignResult multiplies it by 1000 before formatting.
     */
    public static void start(Activity ac, int rangk, int continueday, long card_time) {
        Intent intent = new Intent(ac, SignSuccessActivity.class);
        intent.putExtra("rangk", rangk);
        intent.putExtra("continue_day", continueday);
        intent.putExtra("card_time", card_time);
        ac.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_success;
    }

    @Override
    public void initData() {
        // Missing extras fall back to 0, so a bare launch shows rank 0 and a punch time of 0
        // seconds.
        super.initData();
        // 显示签到结果
        showSignResult(getIntent().getIntExtra("rangk", 0),
                getIntent().getIntExtra("continue_day", 0),
                getIntent().getLongExtra("card_time", 0), AppContext.getInstance()
                .getWorkHomeExpect());

    }

    /**
     * 显示签到结果
     *
     * @param index        签到名次
     * @param continueday  连续天数
     * @param card_time    打卡时间（秒）
     * @param expect_bj    考勤期望
     */
    public SignSuccessActivity showSignResult(int index, int continueday,
                                              long card_time, WorkHomeExpect expect_bj) {
        // Current time in seconds, the same unit used for card_time and the expected work stamps
        // below.
        long currtm = System.currentTimeMillis() / 1000;
        // With no expectation data no view is changed, but the method still returns this.
        if (expect_bj != null) {
            String card_first = expect_bj.getCard_first(); // 首次签到时间
            long expect_in_bj = expect_bj.getWork_start_stamp();
            long expect_out_bj = expect_bj.getWork_end_stamp();
            // The punch counts as a sign-in only when no first punch is recorded and the current
            // time is before the expected end. Otherwise it is shown as a sign-out, and that
            // includes a first punch made after the end.
            boolean isFirst = TextUtils.isEmpty(card_first)
                    && currtm < expect_out_bj;
            String msg = "";
            if (isFirst) {
                // 签到：显示名次
                msg = "第" + index + "名";
                int resId = R.mipmap.img_sign_finish;
                // Ranks 1 to 3 get their own image. Any other rank, including the default 0, keeps
                // img_sign_finish.
                switch (index) {
                    case 1:
                        resId = R.mipmap.img_sign_first;
                        break;
                    case 2:
                        resId = R.mipmap.img_sign_second;
                        break;
                    case 3:
                        resId = R.mipmap.img_sign_third;
                        break;
                    default:
                        break;
                }
                mIvSignIn.setVisibility(View.VISIBLE);
                mIvSignIn.setImageResource(resId);
                mTvSignMsg.setText("签到成功");
            } else {
                // 签退：显示连续签退天数
                msg = "连续签退" + continueday + "天";
                mIvSignOut.setVisibility(View.VISIBLE);
                mIvSignOut.setImageResource(R.mipmap.img_sign_out);
                String format = "yyyy";
                // card_time is scaled from seconds to milliseconds, and only its year is shown,
                // with 年 appended.
                mTvSignMsg.setText(DateUtils.formatTime(card_time * 1000, format)
                        + "年");
            }

            // [结果 > 时间]正常/异常 > 迟到 早退
            boolean isInTime = card_time > expect_in_bj && card_time < expect_out_bj;
            // Both bounds are exclusive: a punch strictly inside the expected window is abnormal,
            // and one at or outside it is normal. For example, with start 1000 and end 2000,
            // card_time 1500 with no first punch and rank 3 gives "迟到  第3名" with isNormal false,
            // while card_time 2000 stays normal with no prefix.
            boolean isNormal = !isInTime;
            if (isInTime) {// 是否在上下班时间范围内
                // With no earlier punch this one is the arrival, so inside the window it is late.
                // With a first punch present it is an early leave.
                if (TextUtils.isEmpty(card_first)) {
                    msg = "迟到  " + msg;
                } else {
                    msg = "早退  " + msg;
                }
            }

            String timeFormat = "HH:mm";
            setSignTexts(isNormal, DateUtils.formatTime(card_time * 1000, timeFormat),
                    msg);
        }
        return this;
    }

    /**
     * isNormal 是否为正常打卡 true-正常 false-异常
     *
     * @param isNormal
     * @param time     签到时间
     * @param msg      状态（第几名）
     */
    public void setSignTexts(boolean isNormal, String time, String msg) {
        // Normal punches use main_color on the light blue background, and abnormal ones use
        // color_15 on the light yellow background. The time and the tip always share the same
        // colour.
        Resources resources = AppContext.getInstance().getResources();
        mTvSignTime.setTextColor(isNormal ? resources
                .getColor(R.color.main_color) :
                resources
                        .getColor(R.color.color_15));
        mTvSignTip.setTextColor(isNormal ? resources
                .getColor(R.color.main_color) :
                resources
                        .getColor(R.color.color_15));
        mTvSignTip
                .setBackgroundResource(isNormal
                        ? R.drawable.bg_light_blue_conner
                        : R.drawable.bg_light_yellow_conner);
        mTvSignTime.setText(time);
        mTvSignTip.setText(msg);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The bound views' ids are compared here, and the same id is passed on so that
        // saveAndShare can match it against the R.id constants.
        if (viewId == mLlShareColleague.getId()) {
            // 分享同事
            saveAndShare(mLlShareColleague.getId());
        } else if (viewId == mLlShareFriend.getId()) {
            // 分享朋友圈
            saveAndShare(mLlShareFriend.getId());
        } else if (viewId == mBtnClose.getId()) {
            // Logs a card_close analytics event tagged type=manual before closing.
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "manual");
            MobclickAgent.onEvent(AppContext.getInstance(), "card_close", map);
            finish();
        }

        // The base handling runs after every branch, including the close branch that has already
        // called finish.
        super.onClick(v);
    }

    private void saveAndShare(final int viewId) {
        // Swaps the share row for the download row before the capture.
        mLlShare.setVisibility(View.GONE);
        mLlDownload.setVisibility(View.VISIBLE);
        // The capture of mAnimationView runs 500 ms after this visibility swap rather than
        // immediately.
        mLlDownload.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageUtils.saveViewAsImage(mAnimationView, "legwork_", new ImageUtils.OnViewSaveResultListener() {
                    @Override
                    public void onSaveSuccess(String path) {
                        // An empty path skips sharing but still finishes. The activity also
                        // finishes right after a Moments share is launched, so deleting the file
                        // is left to the share callbacks.
                        if (!TextUtils.isEmpty(path)) {
                            switch (viewId) {
                                case R.id.ll_share_colleague: {
                                    // 分享同事
                                    ContactSingleSelectFragment.launchColleagueSelect(SignSuccessActivity.this, path);
                                    break;
                                }
                                case R.id.ll_share_friend: {
                                    // 分享朋友圈
                                    shareToWeixinCircle(path);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onSaveFailed(String msg) {
                        // The failure message from ImageUtils is shown as is, and the page then
                        // closes.
                        ToastUtils.show(AppContext.getInstance(), msg);
                        finish();
                    }
                });
            }
        }, 500);
    }

    private void shareToWeixinCircle(final String imagePath) {
        // The saved file is decoded back into a bitmap to build the share payload.
        UMImage image = new UMImage(AppContext.getInstance(), BitmapFactory.decodeFile(imagePath));
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        // Result, error and cancel each delete the image file, but onStart does
                        // not.
                        FileUtil.delete(imagePath);
                        ToastUtils.show(AppContext.getInstance(), "分享成功");
                        Logger.d("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable throwable) {
                        FileUtil.delete(imagePath);
                        // Only this exact message for a missing client gets a user-facing toast.
                        // Every other error is only logged.
                        if ("错误码：2008 错误信息：没有安装应用".equals(throwable.getMessage()))
                            ToastUtils.show(AppContext.getInstance(), "抱歉，您尚未安装微信客户端");
                        Logger.d("分享失败" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        FileUtil.delete(imagePath);
                    }
                }).share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the Umeng share SDK receives the results of the activities it launches
        // for sharing.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
