/*
 * Two-tab pager shown through LsSimpleBackActivity. launch puts the starting tab into the params,
 * initData reads it from the intent before the base setup runs, and initView selects that tab once
 * the pager exists. The tabs are WaitListFragment and CheckListFragment, and child fragments call
 * updateBadge to set the counters on the two header badges.
 */
package cn.fenletro.hrbp.expect.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 消息主界面
 */
public class MessageViewPageFragment extends LsBaseViewPageFragment {
    public static final String POSITION_EXTRA = "position";

    @BindView(id = R.id.ctiv_num1)
    private CircleTextImageView mTvNum1;

    @BindView(id = R.id.ctiv_num2)
    private CircleTextImageView mTvNum2;

    /**
     * Falls back to tab 0 when the intent carries no position extra.
     */
    private int initialPosition;

    public static void launch(Activity activity, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put(POSITION_EXTRA, position);

        LsSimpleBackActivity.start(activity, params, SimpleBackPage.WORK_MESSAGE);
    }

    @Override
    protected void initData() {
        // Read before super.initData, so the value is already set when initView selects the tab.
        initialPosition = getIntent().getIntExtra(POSITION_EXTRA, 0);

        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_viewpage;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        viewPager.setCurrentItem(initialPosition);
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        String[] texts = new String[]{
                "待办提醒", "已办通知"
        };

        // The order of these calls fixes the tab indexes: 0 for the wait list and 1 for the check
        // list, matching the positions passed to launch.
        adapter.addPage(texts[0], "wait", WaitListFragment.class, createPageArgs(0));
        adapter.addPage(texts[1], "check", CheckListFragment.class, createPageArgs(1));
    }

    private Bundle createPageArgs(int type) {
        Bundle args = new Bundle();

        return args;
    }

    /**
     * Type 0 writes mTvNum2 and type 1 writes mTvNum1; any other type is ignored. post queues the
     * change on the view's UI thread, so network callbacks can call this directly. A count of 0
     * sets the text "0" and hides the badge.
     */
    public void updateBadge(int type, final int count) {
        switch (type) {
            case 0:
                mTvNum2.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvNum2.setText(String.valueOf(count));
                        mTvNum2.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }
                });

                break;

            case 1:
                mTvNum1.post(new Runnable() {
                    @Override
                    public void run() {
                        mTvNum1.setText(String.valueOf(count));
                        mTvNum1.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    }
                });
                break;
        }
    }
}
