/*
 * Shows a paged list of salary notifications and controls whether their amounts are visible. The
 * base list fragment calls loadData with a page number, and the request's callback passes the raw
 * response to handleResponse, which turns it into SalaryMessage items through parseResponse.
 * Tapping a salary while the adapter's amounts are hidden starts safe-code verification. A
 * "salary_open" event with status 1 then switches the adapter to show amounts, and that event is
 * only received while the fragment is between onStart and onStop.
 */
package cn.fenletro.hrbp.expect.message;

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
import cn.fenletro.hrbp.expect.message.support.SalaryListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SalaryListFragment extends LsBaseListRecyclerViewFragment<SalaryMessage.Message>
        implements SalaryListAdapter.OnSalaryClickListener {
    /**
     * Kept as a field so onSalaryClick and acceptEventBus can read and set the money visibility;
     * it is assigned in createAdapter, so both rely on that having run first.
     */
    private SalaryListAdapter adapter;

    /**
     * Opens this page inside LsSimpleBackActivity with no arguments, selected by
     * SimpleBackPage.SALARY_LIST.
     */
    public static void launch(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.SALARY_LIST);
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        getTitleBar().setRightIcon(R.mipmap.icon_material);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's right icon opens OtherSetFragment with the argument 2.
                OtherSetFragment.launch(activity, 2);
            }
        });
        // Posting the Runnable delays the resize until the UI thread has handled the work already
        // queued for it, instead of changing the icon in the middle of initView.
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                Resources resources = AppContext.getInstance().getResources();
                int paddingPx = resources.getDimensionPixelOffset(R.dimen.space_26px);
                ImageView img = (ImageView) getTitleBar().getRightIcon();
                // The width is the icon dimension plus the padding on both sides; if space_26px is
                // 26 px and space_34px is 34 px, the width is 26*2+34 = 86 and 34 px stay for the
                // image.
                img.getLayoutParams().width = paddingPx * 2 + resources.getDimensionPixelOffset(R.dimen.space_34px);
                img.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            }
        });
    }

    @Override
    protected LsBaseRecyclerViewAdapter<SalaryMessage.Message> createAdapter() {
        // The list starts empty and the base class fills it from the parsed pages.
        adapter = new SalaryListAdapter(recyclerView.getRecyclerView(), new ArrayList<SalaryMessage.Message>());
        adapter.setOnSalaryClickListener(this);

        return adapter;
    }

    @Override
    protected void loadData(int curPage) {
        Map<String, Object> map = new HashMap<>();
        // The page number is the only request parameter.
        map.put("page", curPage);

        // On success the raw string goes to handleResponse, which parses it through parseResponse;
        // on failure the base list is told through onLoadFailed.
        DataManage.request("/notification_salary_list", true, null, map, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<SalaryMessage.Message> parseResponse(String response) throws HttpResponseResultException {
        return Parser.parseObject(new SalaryMessage(), response);
    }

    @Override
    public void onSalaryClick(SalaryMessage.Message message) {
        // A tap asks for the safe code only while the adapter reports "invisible"; once amounts
        // are shown, taps here do nothing.
        if (adapter.getMoneyVisibility() == "invisible") {
            UserManager.verifySafeCode(this, 0);
        }
    }

    /**
     * Left empty because salary taps are handled through onSalaryClick.
     */
    @Override
    protected void onItemClick(View view, SalaryMessage.Message bean, int position) {
    }

    @Override
    public void onStart() {
        // Registered only between start and stop, so a "salary_open" event posted while the
        // fragment is stopped is not received. Each register must pair with the unregister in
        // onStop.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregisters the subscription made in onStart, so each start and stop pair stays
        // balanced.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "salary_open")
    protected void acceptEventBus(AndroidBUSBean postBean){
        // Only status 1 has an effect, and it makes amounts visible; no branch here hides them
        // again.
        switch (postBean.getStatus()){
            case 1:
                adapter.setMoneyVisibility("visible");
                break;
        }
    }
}
