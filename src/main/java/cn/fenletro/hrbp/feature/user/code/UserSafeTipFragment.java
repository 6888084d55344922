/*
 * Shows an intro screen with an image, a tip text in two colors and a begin button, sized from the
 * same base value as UserSafeSecurityFragment. The is_jump flag from the launching intent is
 * passed to the USER_SAFE_SECURITY page when begin is tapped. While started, the page finishes
 * itself on a checkout_success event with status 3.
 */
package cn.fenletro.hrbp.feature.user.code;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * A simple {@link Fragment} subclass.
 */
public class UserSafeTipFragment extends LsBaseFragment {

    @BindView(id = R.id.iv_tip)
    private ImageView mIvTip;

    @BindView(id = R.id.tv_tip)
    private BabushkaText mBtnTip;

    @BindView(click = true, id = R.id.btn_begin)
    private TextView mBtnBegin;

    private boolean isJump = false;

    @Override
    protected void initData() {
        isJump = getIntent().getBooleanExtra("is_jump", false);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_safe_tip;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        double emptyMargin = (DensityUtils.b(mActivity) - AppContext.getInstance()
                .getResources().getDimensionPixelSize(R.dimen.bg_top_margin) * 2);

        double dialogWidth = emptyMargin * 0.7;
        // The image is square; dividing by 0.7 undoes the factor above, so its side is 55% of
        // emptyMargin, for example 550 px when emptyMargin is 1000.
        mIvTip.getLayoutParams().width = ((int) (dialogWidth / 0.7 * 0.55));

        mIvTip.getLayoutParams().height = ((int) (dialogWidth / 0.7 * 0.55));

        // The begin button takes the full 70% width, with its height a fixed fraction of that
        // width.
        mBtnBegin.getLayoutParams().width = (int) dialogWidth;
        mBtnBegin.getLayoutParams().height = (int) (dialogWidth * 0.2885304659498208);


        // Two pieces with different text colors are added between reset and display.
        mBtnTip.reset();
        mBtnTip
                .addPiece(new BabushkaText.Piece.Builder("    ‘安全密码’  ")
                        .textColor(Color.parseColor("#3fb9f1")).build());
        mBtnTip
                .addPiece(new BabushkaText.Piece.Builder(
                        "独立于系统登录密码,用于工资条等安全性要求较高的应用,在每次打开应用时均需要输入安全密码,设置后,请务必牢记密码。")
                        .textColor(Color.parseColor("#959595")).build());

        mBtnTip.display();
    }

    @Override
    public void onClick(View v) {
        // Only the begin button navigates, and the base onClick still runs for every click.
        if (v.getId() == mBtnBegin.getId()) {
            Map<String, Object> params = new HashMap<>();
            params.put("is_jump", isJump);
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.USER_SAFE_SECURITY);
        }
        super.onClick(v);
    }

    @Override
    public void onStart() {
        // Registered only while started, so an event posted while this page is stopped is not
        // received here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "checkout_success")
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Status 3 finishes the page; any other status is ignored.
        switch (bean.getStatus()) {
            case 3:
                finish();
                break;
        }
    }
}
