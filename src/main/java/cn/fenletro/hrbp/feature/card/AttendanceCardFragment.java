/*
 * Shows the attendance clock-in card and keeps it in step with a CardPresenter. initView creates
 * the presenter with the anonymous CardListener and attaches this fragment as its view. From then
 * on the presenter's callbacks fill the bound views, spin the loading icon and colour the sign
 * button. onResume starts the data loads, a tap on the card button signs, and a tap on the check
 * link starts a sign flow. The animator field is shared by the loading callbacks and the pause and
 * destroy hooks, and each of them cancels it and sets it to null.
 */
package cn.fenletro.hrbp.feature.card;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.DailyVacate;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.feature.card.utils.CardListener;
import cn.fenletro.hrbp.feature.card.utils.CardPresenter;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class AttendanceCardFragment extends LsBaseFragment implements CardPresenter.CardView {
    private CardPresenter presenter;
    private ObjectAnimator animator;
    /**
     * Set and cleared only by the presenter's onPaused and onResumed callbacks; while true,
     * onResume skips its reload.
     */
    private boolean paused;
    /**
     * Both colours are read once in initView and used as the fill for the start and end circles.
     */
    private int inactiveColor;
    private int activeColor;

    @BindView(id = R.id.tv_date)
    private TextView mTvDate;

    @BindView(id = R.id.tv_week)
    private TextView mTvWeek;

    @BindView(id = R.id.iv_gps)
    private ImageView mIvGps;

    @BindView(id = R.id.iv_wifi)
    private ImageView mIvWifi;

    @BindView(id = R.id.iv_warning)
    private ImageView mIvWaring;

    @BindView(id = R.id.iv_loading)
    private ImageView mIvLoading;

    @BindView(id = R.id.tv_sign_time)
    private TextView mTvSignTime;

    @BindView(id = R.id.tv_sign_title)
    private TextView mTvSignTitle;

    @BindView(id = R.id.ctiv_start)
    private CircleTextImageView mCtivStart;

    @BindView(id = R.id.tv_start_time)
    private TextView mTvStartTime;

    @BindView(id = R.id.tv_first_time)
    private TextView mTvFirstTime;

    @BindView(id = R.id.tv_first_status)
    private TextView mTvFirstStatus;

    @BindView(id = R.id.ctiv_end)
    private CircleTextImageView mCtivEnd;

    @BindView(id = R.id.tv_end_time)
    private TextView mTvEndTime;

    @BindView(id = R.id.tv_last_time)
    private TextView mTvLastTime;

    @BindView(id = R.id.tv_last_status)
    private TextView mTvLastStatus;

    /**
     * Clickable binding, so taps on it reach onViewClicked, which matches them by view id.
     */
    @BindView(click = true, id = R.id.btn_card)
    private CircleTextImageView mBtnCard;

    @BindView(id = R.id.iv_mask)
    private ImageView mIvMask;

    @BindView(id = R.id.ll_first_time)
    private ViewGroup mLlFirstTime;

    @BindView(id = R.id.ll_last_time)
    private ViewGroup mLlLastTime;

    @BindView(click = true, id = R.id.tv_sign_check)
    private TextView mTvSignCheck;

    @BindView(id = R.id.tv_classes_name)
    private TextView mTvClassesName;

    @BindView(id = R.id.tv_sign_tip)
    private TextView mTvSignTip;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // setFlags replaces the paint's flags with the underline flag alone, so the check text is
        // drawn underlined.
        mTvSignCheck.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The listener field is an instance initializer, so it is already set when initView builds
        // the presenter with it.
        presenter = new CardPresenter(listener);
        presenter.attachView(this);
        Resources resources = AppContext.getInstance().getResources();
        activeColor = resources.getColor(R.color.main_color);
        inactiveColor = resources.getColor(R.color.color_16);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_card;
    }

    private CardListener listener = new CardListener() {
        @Override
        public void onDataLoaded(WorkHomeExpect expect, DailyVacate vacate) {
            super.onDataLoaded(expect, vacate);

            // 绑定考勤卡片数据
            CardPresenter.bindCardViews(false, mTvSignTime, mTvWeek, mTvDate,
                    expect, vacate, mTvStartTime, mTvEndTime, mTvSignTitle,
                    mTvFirstTime, mTvFirstStatus, mTvLastTime, mTvLastStatus);

            // A time counts as present only when its text is longer than two characters: "--" (2)
            // leaves the circle inactive, while "08:59" (5) fills it with the active colour and
            // selects the row.
            String firTime = mTvFirstTime.getText().toString();
            boolean startHasTime = !TextUtils.isEmpty(firTime) && firTime.length() > 2;
            mCtivStart.setFillColor(startHasTime ? activeColor : inactiveColor);
            mLlFirstTime.setSelected(startHasTime);
            String endTime = mTvLastTime.getText().toString();
            boolean endHasTime = !TextUtils.isEmpty(endTime) && endTime.length() > 2;
            mCtivEnd.setFillColor(endHasTime ? activeColor : inactiveColor);
            mLlLastTime.setSelected(endHasTime);
        }

        @Override
        public void onLoadingStart() {
            super.onLoadingStart();
            mIvLoading.setVisibility(View.VISIBLE);
            // Cancels any spinner still running, so a second onLoadingStart without an
            // onLoadingEnd does not leave two animators on the icon.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Rotates 0 to 360 degrees linearly with infinite repeat, so the icon spins until
            // onLoadingEnd, onPause or onDestroy cancels it.
            animator = ObjectAnimator.ofFloat(mIvLoading, "rotation", 0, 360);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
        }

        @Override
        public void onLoadingEnd() {
            super.onLoadingEnd();
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            mIvLoading.setVisibility(View.GONE);
        }

        @Override
        public void onShiftLoaded(WorkHomeExpect expect) {
            super.onShiftLoaded(expect);
            mTvClassesName.setText(expect.getShiftName());
        }

        @Override
        public void onMaskStart() {
            super.onMaskStart();
            // The mask icon is rotated through CheckerUtils with a 1000 ms duration.
            CheckerUtils.rotateLoadingIcon(mIvMask, 1000L);
        }

        @Override
        public void onSignResult(Map<String, Object> result) {
            super.onSignResult(result);
            CardPresenter.bindSignResult(false, result, mTvSignTitle, mTvSignTime, mIvWifi, mIvGps, mIvWaring, mTvSignTip, mTvSignCheck);

            // The result map must hold a Boolean under "unable", because a missing value fails
            // when it is unboxed; the button turns grey when unable and takes the main colour
            // otherwise.
            boolean unable = (boolean) result.get("unable");
            Resources resources = AppContext.getInstance().getResources();
            mBtnCard.setFillColor(resources.getColor(unable ? R.color.color_16 : R.color.main_color));
        }

        @Override
        public void onPaused() {
            super.onPaused();
            paused = true;
        }

        @Override
        public void onResumed() {
            super.onResumed();
            paused = false;
        }

        @Override
        public void onShowLoading() {
            super.onShowLoading();
            showLoadingDialog();
        }

        @Override
        public void onHideLoading() {
            super.onHideLoading();
            dismissDialog();
        }
    };

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int id = view.getId();
        // The card button signs with true and then logs the "home_card" analytics event.
        if (id == mBtnCard.getId()) {
            presenter.sign(true);
            MobclickAgent.onEvent(activity, "home_card");
        } else if (id == mTvSignCheck.getId()) {
            String text = mTvSignCheck.getText().toString();

            // Hands the current link text and sign title to CheckerUtils, which decides the flow
            // from them; this fragment is passed so results can come back to onActivityResult.
            CheckerUtils.startSignFlow(false, activity, this, text, mTvSignTitle.getText().toString());
        }
    }

    /**
     * Set when onActivityResult sees result code 1026, so the next onResume skips its reload;
     * onResume always clears it again.
     */
    private boolean fromResult = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On this result code, the sign with true is issued here, and fromResult keeps onResume
        // from loading on top of it.
        if (resultCode == 1026) {
            fromResult = true;
            presenter.sign(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three loads run only when the presenter is not paused, this resume is not the return
        // from that result, and CheckerUtils reports a network.
        if (!paused && !fromResult) {
            CheckerUtils.showNoNetworkToast();

            if (CheckerUtils.isNetworkAvailable()) {
                presenter.loadWorkHome();
                presenter.sign(false);
                presenter.loadDailyVacate();
            }
        }
        fromResult = false;
    }

    @Override
    public void onPause() {
        // Stops the spinner while paused; onLoadingStart builds a new one the next time loading
        // begins.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Undoes the attachView from initView once the animator is stopped.
        presenter.detachView();
    }

    @Override
    public Activity getActivity3() {
        return activity;
    }
}
