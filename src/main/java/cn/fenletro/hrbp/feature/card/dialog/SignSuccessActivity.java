/*
 * Shows the result screen after a clock-in or clock-out and lets the user share a snapshot of it.
 * start() packs rank, consecutive days and card time into the intent, and initData reads them back
 * and combines them with the app's WorkHomeExpect in showSignResult to pick the sign-in or
 * sign-out artwork and the late or early label. A share tap captures mAnimationView as an image,
 * hands its path to colleague selection or to a WeChat Moments share through UMeng, and then
 * finishes the activity. The MediaPlayer is released at playback completion or in onDestroy,
 * whichever comes first.
 */
package cn.fenletro.hrbp.feature.card.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
    @BindView(id = R.id.v_animation)
    private LinearLayout mAnimationView;
    @BindView(click = true, id = R.id.btn_close)
    private ImageView mBtnClose;
    @BindView(click = true, id = R.id.ll_share_colleague)
    private LinearLayout mLlShareColleague;
    @BindView(click = true, id = R.id.ll_share_friend)
    private LinearLayout mLlShareFriend;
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
    @BindView(id = R.id.ll_share)
    private ViewGroup mLlShare;
    @BindView(id = R.id.ll_download)
    private LinearLayout mLlDownload;
    @BindView(id = R.id.v_divider)
    private View mDivider;
    private MediaPlayer mediaPlayer;

    /**
     * Extras go under the keys "rangk", "continue_day" and "card_time", and initData reads the
     * same keys. cardTime is in seconds: it is multiplied by 1000 for formatting and compared
     * against the second-based work stamps.
     */
    public static void start(Activity cxt, int rank, int continueCardDay, long cardTime) {
        Intent intent = new Intent(cxt, SignSuccessActivity.class);
        intent.putExtra("rangk", rank);
        intent.putExtra("continue_day", continueCardDay);
        intent.putExtra("card_time", cardTime);
        cxt.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // Missing extras fall back to 0, so a rank of 0 shows the generic finish image.
        int rank = getIntent().getIntExtra("rangk", 0);
        int continueCardDay = getIntent().getIntExtra("continue_day", 0);
        long cardTime = getIntent().getLongExtra("card_time", 0);
        AppContext cxt = AppContext.getInstance();
        WorkHomeExpect expect = cxt.getWorkHomeExpect();
        showSignResult(rank, continueCardDay, cardTime, expect);
        boolean isImEnabled = cxt.isImEnabled();
        // When IM is off, the colleague share entry and its divider are both hidden, leaving only
        // the friend share.
        mLlShareColleague.setVisibility(isImEnabled? View.VISIBLE : View.GONE);
        mDivider.setVisibility(isImEnabled? View.VISIBLE : View.GONE);
        // The sound plays once. The completion listener frees the player as soon as playback ends
        // instead of holding it until onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.card4);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releaseResources();
            }
        });
    }

    public SignSuccessActivity showSignResult(int rank, int continueCardDay, long cardTime, WorkHomeExpect expect) {
        // Seconds since the epoch, to match the units of getWork_end_stamp.
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        // With no expectation data nothing on screen is filled in, but the method still returns
        // this.
        if (expect != null) {
            String cardFirst = expect.getCard_first();
            long workStartStamp = expect.getWork_start_stamp();
            long workEndStamp = expect.getWork_end_stamp();
            boolean isUnAttend = expect.isUnAttend();
            String sign;
            // This is treated as a sign-in when there is no first card yet; if a work end stamp is
            // set, the current time must also be before it. Example: cardFirst empty,
            // workEnd=1000, now=1200 gives the sign-out branch.
            if (workEndStamp > 0 ? TextUtils.isEmpty(cardFirst) && currentTimeStamp < workEndStamp : TextUtils.isEmpty(cardFirst)) {
                sign = "第" + rank + "名";
                int imgRes;
                // Ranks 1 to 3 get their own medal image, and any other rank, including 0, gets
                // img_sign_finish.
                switch (rank) {
                    case 1:
                        imgRes = R.mipmap.img_sign_first;
                        break;
                    case 2:
                        imgRes = R.mipmap.img_sign_second;
                        break;
                    case 3:
                        imgRes = R.mipmap.img_sign_third;
                        break;
                    default:
                        imgRes = R.mipmap.img_sign_finish;
                        break;
                }
                mIvSignIn.setVisibility(View.VISIBLE);
                mIvSignIn.setImageResource(imgRes);
                mTvSignMsg.setText("签到成功");
            } else {
                sign = "连续签退" + continueCardDay + "天";
                mIvSignOut.setVisibility(View.VISIBLE);
                mIvSignOut.setImageResource(R.mipmap.img_sign_out);
                // On sign-out the message line shows only the year of cardTime followed by 年.
                mTvSignMsg.setText(DateUtils.formatTime(cardTime * 1000, "yyyy") + "年");
            }
            boolean isNormal = true;
            // Late or early only applies to attendance-tracked users whose card time falls
            // strictly between work start and end. With no first card it is late, otherwise early.
            // Example: start=100, end=500, cardTime=120, cardFirst empty gives "迟到  第3名".
            if (!isUnAttend && cardTime > workStartStamp && cardTime < workEndStamp) {
                if (TextUtils.isEmpty(cardFirst)) {
                    isNormal = false;
                    sign = "迟到  " + sign;
                } else {
                    isNormal = false;
                    sign = "早退  " + sign;
                }
            }
            setSignStatus(isNormal, DateUtils.formatTime(cardTime * 1000, "HH:mm"), sign);
        }
        return this;
    }

    /**
     * @param isNor true:正常签到、签退; false：迟到、早退
     * @param time  签到时间
     * @param tip   提示内容
     */
    public void setSignStatus(boolean isNor, String time, String tip) {
        // A normal status uses main_color on a light blue background, and late or early uses
        // color_15 on a light yellow one; time and tip share the colour.
        Resources resources = AppContext.getInstance().getResources();
        mTvSignTime.setTextColor(isNor ? resources.getColor(R.color.main_color) : resources.getColor(R.color.color_15));
        mTvSignTip.setTextColor(isNor ? resources.getColor(R.color.main_color) : resources.getColor(R.color.color_15));
        mTvSignTip.setBackgroundResource(isNor? R.drawable.bg_light_blue_conner : R.drawable.bg_light_yellow_conner);
        mTvSignTime.setText(time);
        mTvSignTip.setText(tip);
    }

    @Override
    public void onWidgetClick(View view) {
        int id = view.getId();
        // The resource id is passed on so the switch in saveAndShare can match it against R.id
        // constants.
        if (id == mLlShareColleague.getId()) {
            saveAndShare(mLlShareColleague.getId());
        } else if (id == mLlShareFriend.getId()) {
            saveAndShare(mLlShareFriend.getId());
        } else if (id == mBtnClose.getId()) {
            // A manual close is reported to UMeng as "card_close" with type "manual" before
            // finishing.
            Map<String, String> map = new HashMap<>();
            map.put("type", "manual");
            MobclickAgent.onEvent(AppContext.getInstance(), "card_close", map);
            finish();
        }
        // Runs for every click, after any share or close handling.
        super.onWidgetClick(view);
    }

    private void saveAndShare(final int shareTarget) {
        // Swaps the share row for the download row, then waits 500 ms before capturing
        // mAnimationView, so the visibility change has been laid out by then.
        mLlShare.setVisibility(View.GONE);
        mLlDownload.setVisibility(View.VISIBLE);
        mLlDownload.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageUtils.saveViewAsImage(mAnimationView, "legwork_", new ImageUtils.OnViewSaveResultListener() {
                    @Override
                    public void onSaveSuccess(String imgPath) {
                        // An empty path skips sharing, but the activity still finishes below.
                        if (!TextUtils.isEmpty(imgPath)) {
                            switch (shareTarget) {
                                case R.id.ll_share_colleague:
                                    ContactSingleSelectFragment.launchColleagueSelect(SignSuccessActivity.this, imgPath);
                                    break;
                                case R.id.ll_share_friend:
                                    shareImage(imgPath);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Finishes on every save result: after launching colleague selection,
                        // after starting the share, or with nothing shared.
                        finish();
                    }

                    @Override
                    public void onSaveFailed(String msg) {
                        // A failed save shows the failure message and closes the screen.
                        ToastUtils.show(AppContext.getInstance(), msg);
                        finish();
                    }
                });
            }
        }, 500);
    }

    private void shareImage(final String path) {
        // The saved file is decoded into a bitmap for the share media.
        UMImage imagemedia = new UMImage(AppContext.getInstance(), BitmapFactory.decodeFile(path));
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(imagemedia).setCallback(new UMShareListener() {

            /**
             * @descrption 分享开始的回调
             * @param platform 平台类型
             */
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            /**
             * @descrption 分享成功的回调
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                // The temporary image is deleted on success, error and cancel alike.
                FileUtil.delete(path);
                ToastUtils.show(AppContext.getInstance(), "分享成功");
                Logger.d("分享成功");
            }

            /**
             * @descrption 分享失败的回调
             * @param platform 平台类型
             * @param t 错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                FileUtil.delete(path);
                // Only this exact SDK message, the one for an uninstalled app, triggers the
                // "WeChat not installed" toast; other errors are only logged.
                if ("错误码：2008 错误信息：没有安装应用".equals(t.getMessage())) {
                    ToastUtils.show(AppContext.getInstance(), "抱歉，您尚未安装微信客户端");
                }
                Logger.d("分享失败" + t.getMessage());
            }

            /**
             * @descrption 分享取消的回调
             * @param platform 平台类型
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                FileUtil.delete(path);
            }
        }).share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI so the share SDK can deliver the callbacks
        // above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Does nothing if playback completion already released the player, because
        // releaseResources checks for null.
        releaseResources();
        super.onDestroy();
    }

    private void releaseResources() {
        if (mediaPlayer != null) {
            // Stops only a player that is still playing before releasing it. The field is nulled
            // so that a second call is skipped.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_success;
    }
}
