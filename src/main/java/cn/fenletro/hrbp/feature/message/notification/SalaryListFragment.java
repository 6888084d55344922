/*
 * Pages through payslip notifications in a recycler list and keeps each payslip hidden until a
 * verification step succeeds. requestPage fetches one page, and parseResponse turns it into
 * SalaryMessage entries for the base list. Tapping a hidden item stores it in pendingMessage and
 * pendingPosition and starts UserManager.verifySafeCode. The "salary_open" event then reveals that
 * stored item. The title bar's right icon opens the salary notification settings.
 */
package cn.fenletro.hrbp.feature.message.notification;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.SalaryMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.message.support.SalaryListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;

/**
 * 工资条列表
 */

public class SalaryListFragment extends LsBaseListRecyclerViewFragment<SalaryMessage.Message> implements SalaryListAdapter.OnSalaryClickListener {

    /**
     * Kept so the event handler can refresh a single row instead of the whole list.
     */
    private SalaryListAdapter salaryAdapter;
    /**
     * Item waiting for verification. Only the latest tap is kept, so a second tap before the
     * result arrives replaces the first.
     */
    private SalaryMessage.Message pendingMessage;
    private int pendingPosition;

    /**
     * Taps are handled through SalaryListAdapter's listener in onSalaryClick, so the base item
     * click does nothing here.
     */
    @Override
    protected void onItemClick(View rootView, SalaryMessage.Message item, int position) {

    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        getTitleBuilder().setRightIcon(R.mipmap.icon_material);
        getTitleBuilder().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherSetFragment.start(activity, OtherListFragment.TYPE_SALARY);
            }
        });

        // 放大标题栏右侧图标的点击区域
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs later through post, after initView has returned. For padding p and icon
                // width w, the view becomes w + 2p wide with p padding on every side. The image
                // keeps its size while the tap area grows.
                Resources resources = AppContext.getInstance().getResources();
                int paddingId = R.dimen.space_26px;
                int widthId = R.dimen.space_34px;
                int padding = resources.getDimensionPixelOffset(paddingId);
                ImageView ivMaterial = (ImageView) getTitleBuilder().getRightIcon();
                int width = resources.getDimensionPixelOffset(widthId);
                ivMaterial.getLayoutParams().width = width + padding * 2;
                ivMaterial.setPadding(padding, padding, padding, padding);
            }
        });
    }

    @Override
    protected LsBaseRecyclerViewAdapter<SalaryMessage.Message> createAdapter() {
        // Starts with an empty list. The same adapter is kept in salaryAdapter so acceptEventBus
        // can refresh one row.
        this.salaryAdapter = new SalaryListAdapter(recyclerView.getRecyclerView(), new ArrayList<SalaryMessage.Message>());
        // Routes salary row taps to onSalaryClick below.
        salaryAdapter.setClickListener(this);
        return salaryAdapter;
    }

    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.SALARY_LIST);
    }

    @Override
    protected void requestPage(int page) {
        Map<String, Object> dataMap = new HashMap<>();
        // Only the page number is sent; this list has no category or read filter.
        dataMap.put("page", page);
        DataManage.request("/notification_salary_list", true, null, dataMap, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                handleResponse(s);
            }

            @Override
            public void logError(String s) {
                super.logError(s);
                // Reports the failure to the base list instead of leaving it loading.
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<SalaryMessage.Message> parseResponse(String response) throws HttpResponseResultException {
        return Parser.parseObject(new SalaryMessage(), response);
    }

    @Override
    public void onSalaryClick(SalaryMessage.Message item, int position) {
        // Items that are already visible are ignored and start no verification.
        if (!item.isVisible()) {
            pendingMessage = item;
            pendingPosition = position;
            // The result does not come back here; it arrives through the salary_open event handled
            // below.
            UserManager.verifySafeCode(this, 0);
        }
    }

    @Subscriber(tag = "salary_open")
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Status 1 reveals the stored item and redraws its row; any other status leaves it hidden.
        // This relies on onSalaryClick having stored pendingMessage first.
        if (bean.getStatus() == 1) {
            pendingMessage.setVisible(true);
            salaryAdapter.notifyItemChanged(pendingPosition);
        }
    }
}
