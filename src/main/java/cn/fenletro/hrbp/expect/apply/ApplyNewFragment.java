/*
 * Menu page offering five application types (holiday, travel, leave, work, re-sign) as items that
 * slide in from above with a bounce and slide down before the page closes. initData reads the
 * create flag, initWidget schedules showItems after layout, and the close icon runs hideItems,
 * which presses back once every item has finished. In create mode a chosen item opens its form
 * from this fragment, and a result with code 1014 is passed up to the host activity. Otherwise the
 * form opens from the activity and this page finishes at once.
 */
package cn.fenletro.hrbp.expect.apply;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.expect.apply.commit.ApplyHolidayFragment;
import cn.fenletro.hrbp.expect.apply.commit.ApplyLeaveFragment;
import cn.fenletro.hrbp.expect.apply.commit.ApplySignFragment;
import cn.fenletro.hrbp.expect.apply.commit.ApplyTravelFragment;
import cn.fenletro.hrbp.expect.apply.commit.ApplyWorkFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class ApplyNewFragment extends LsBaseFragment {

    /**
     * Boolean intent extra; when it is absent createMode is false.
     */
    public static final String CREATE_EXTRA_KEY = "create";

    @BindView(id = R.id.ll_holiday, click = true)
    protected ViewGroup mLlHoliday;
    @BindView(id = R.id.ll_travel, click = true)
    protected ViewGroup mLlTravel;
    @BindView(id = R.id.ll_leave, click = true)
    protected ViewGroup mLlLeave;
    @BindView(id = R.id.ll_work, click = true)
    protected ViewGroup mLlWork;
    @BindView(id = R.id.ll_re_sign, click = true)
    protected ViewGroup mLlReSign;

    /**
     * Chooses in onClick between opening a form for a result and opening it in place of this page.
     */
    protected boolean createMode;

    //------------------------动画数值----------------------------
    private long animDuration = 1000;
    /**
     * Gap between item starts when showing: 100 ms gives start times of 0, 100, 200, 300 and 400
     * ms.
     */
    private long staggerDelay = 100;
    /**
     * Hide timing: 600 ms per item, 50 ms apart, so the last item ends at 4 × 50 + 600 = 800 ms.
     */
    private long hideDuration = 600;
    private long hideStagger = 50;
    /**
     * Keyframes after the off-screen start: 50 px below rest, then 10 above, then 5 below, then
     * rest.
     */
    private float overshootStart = 50;
    private float overshootBack = -10;
    private float overshootSettle = 5;
    private float restPosition = 0;

    /**
     * start page
     */
    public static void start(Activity activity) {
        // Opens this page as SimpleBackPage.APPLY_NEW in the simple-back host activity.
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPLY_NEW);
    }

    @Override
    protected void initData() {
        // Read before super.initData, so the flag is already set when the base initialisation
        // runs.
        createMode = getIntent().getBooleanExtra(CREATE_EXTRA_KEY, false);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_apply_new;
    }

    @Override
    protected void initWidget(View v) {
        super.initWidget(v);

        getTitleBar().setLeftIcon(-1);

        getTitleBar().setRightIcon(R.mipmap.icon_attendance_close);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideItems();
            }
        });

        //界面上的元素全部划上去
        mLlHoliday.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after layout, so getBottom() in showItems returns real
                // positions. Run earlier, getBottom() would be 0 and each item would start at its
                // resting place.
                showItems();
                Resources res = AppContext.getInstance().getResources();
                int padding = res.getDimensionPixelOffset(R.dimen.space_30px);
                ImageView iv = (ImageView) getTitleBar().getRightIcon();
                // The close icon's view becomes the 28px dimension wide plus the 30px dimension of
                // padding on each side, which enlarges its touch area around the same icon.
                iv.getLayoutParams().width = padding * 2 + res.getDimensionPixelOffset(R.dimen.space_28px);
                iv.setPadding(padding, padding, padding, padding);
            }
        });
    }

    /**
     * 界面上的起点元素慢慢移上去
     */
    private void showItems() {
        // The five keyframes are spread evenly over 1000 ms, 250 ms per segment, with the
        // interpolator applied across the whole run. Starting at -getBottom() puts the item's
        // bottom edge at the parent's top: an item with bottom 900 starts at -900, drops to +50,
        // then settles through -10 and 5 to 0.
        ObjectAnimator holiday = ObjectAnimator.ofFloat(mLlHoliday, "translationY", -mLlHoliday.getBottom(), overshootStart, overshootBack, overshootSettle, restPosition);
        holiday.setDuration(animDuration);
        holiday.setInterpolator(new AccelerateDecelerateInterpolator());
        holiday.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The item is made visible only when its own animator starts, so delayed items
                // appear as they begin to move.
                mLlHoliday.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator travel = ObjectAnimator.ofFloat(mLlTravel, "translationY", -mLlTravel.getBottom(), overshootStart, overshootBack, overshootSettle, restPosition);
        travel.setDuration(animDuration);
        travel.setInterpolator(new AccelerateDecelerateInterpolator());
        travel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mLlTravel.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator leave = ObjectAnimator.ofFloat(mLlLeave, "translationY", -mLlLeave.getBottom(), overshootStart, overshootBack, overshootSettle, restPosition);
        leave.setDuration(animDuration);
        leave.setInterpolator(new AccelerateDecelerateInterpolator());
        leave.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mLlLeave.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator work = ObjectAnimator.ofFloat(mLlWork, "translationY", -mLlWork.getBottom(), overshootStart, overshootBack, overshootSettle, restPosition);
        work.setDuration(animDuration);
        work.setInterpolator(new AccelerateDecelerateInterpolator());
        work.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mLlWork.setVisibility(View.VISIBLE);
            }
        });

        ObjectAnimator resign = ObjectAnimator.ofFloat(mLlReSign, "translationY", -mLlReSign.getBottom(), overshootStart, overshootBack, overshootSettle, restPosition);
        resign.setDuration(animDuration);
        resign.setInterpolator(new AccelerateDecelerateInterpolator());
        resign.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mLlReSign.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // Re-sign starts first and holiday last; holiday finishes at 4 × 100 + 1000 = 1400 ms.
        set.play(resign);
        set.play(work).after(staggerDelay * 1);
        set.play(leave).after(staggerDelay * 2);
        set.play(travel).after(staggerDelay * 3);
        set.play(holiday).after(staggerDelay * 4);
        set.start();
    }

    /**
     * 界面上的元素统一下滑，执行返回
     */
    private void hideItems() {
        // The distance each item slides down comes from DensityUtils.c for the host activity.
        final int height = DensityUtils.c(mActivity);

        // With a single value, each animator runs from the item's current translationY to that
        // distance.
        ObjectAnimator holiday = ObjectAnimator.ofFloat(mLlHoliday, "translationY", height);
        holiday.setDuration(hideDuration);
        holiday.setInterpolator(new AccelerateInterpolator());
        holiday.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // INVISIBLE rather than GONE keeps the item's layout space while the page closes.
                mLlHoliday.setVisibility(View.INVISIBLE);
            }
        });

        ObjectAnimator travel = ObjectAnimator.ofFloat(mLlTravel, "translationY", height);
        travel.setDuration(hideDuration);
        travel.setInterpolator(new AccelerateInterpolator());
        travel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLlTravel.setVisibility(View.INVISIBLE);
            }
        });

        ObjectAnimator leave = ObjectAnimator.ofFloat(mLlLeave, "translationY", height);
        leave.setDuration(hideDuration);
        leave.setInterpolator(new AccelerateInterpolator());
        leave.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLlLeave.setVisibility(View.INVISIBLE);
            }
        });

        ObjectAnimator work = ObjectAnimator.ofFloat(mLlWork, "translationY", height);
        work.setDuration(hideDuration);
        work.setInterpolator(new AccelerateInterpolator());
        work.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLlWork.setVisibility(View.INVISIBLE);
            }
        });

        ObjectAnimator resign = ObjectAnimator.ofFloat(mLlReSign, "translationY", height);
        resign.setDuration(hideDuration);
        resign.setInterpolator(new AccelerateInterpolator());
        resign.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mLlReSign.setVisibility(View.INVISIBLE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(resign);
        set.play(work).after(hideStagger * 1);
        set.play(leave).after(hideStagger * 2);
        set.play(travel).after(hideStagger * 3);
        set.play(holiday).after(hideStagger * 4);
        // Listening on the set means back is pressed only after all five items have ended, 800 ms
        // after the start.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mActivity.onBackPressed();
            }
        });
        set.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mLlHoliday.getId()) {
            if (createMode) {
                // Create mode passes this fragment, so the form's result comes back to
                // onActivityResult here and this menu stays open behind it.
                ApplyHolidayFragment.launchForCreate(this);
            } else {
                // Otherwise the form is started from the activity and this page is finished right
                // away.
                ApplyHolidayFragment.launch(mActivity);
                finish();
            }
        } else if (id == mLlTravel.getId()) {
            if (createMode) {
                ApplyTravelFragment.startCreate(this);
            } else {
                ApplyTravelFragment.start(mActivity);
                finish();
            }
        } else if (id == mLlLeave.getId()) {
            if (createMode) {
                ApplyLeaveFragment.startCreate(this);
            } else {
                ApplyLeaveFragment.start(mActivity);
                finish();
            }
        } else if (id == mLlWork.getId()) {
            if (createMode) {
                ApplyWorkFragment.launchForCreate(this);
            } else {
                ApplyWorkFragment.launch(mActivity);
                finish();
            }
        } else if (id == mLlReSign.getId()) {
            if (createMode) {
                ApplySignFragment.startCreate(this);
            } else {
                ApplySignFragment.start(mActivity);
                finish();
            }
        }
        // The base handler still runs for every click, after any launch above.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, or a 1014 result without data, leaves this page open and only
        // reaches the base handler.
        if (resultCode == 1014 && data != null) {
            // Passes the same result code and data to whoever started the host activity, then
            // closes it.
            mActivity.setResult(1014, data);
            mActivity.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
