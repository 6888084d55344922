/*
 * Shows the paged list of salary notifications with the shared selection and batch delete, using
 * message type 2. A tap stores the message's salary period and starts salary access verification.
 * When a checkout_success event with status 3 arrives, the stored period is forwarded 500 ms later
 * as a status-4 event tagged message_salary. EventBus registration covers the span from onCreate
 * to onDestroy.
 */
package cn.fenletro.hrbp.feature.message;

import android.os.Bundle;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.SalaryMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.feature.message.support.SalaryMessageAdapter;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SalaryMessageListFragment extends MessageBaseListFragment<SalaryMessage.Message> implements
        MessageBaseAdapter.OnMessageClickListener {

    /**
     * Holds the period of the most recently tapped message and is read by acceptEventBus. It is
     * never cleared, so a later event reuses the last tap's period.
     */
    private String salaryPeriod;

    @Override
    protected void initData() {
        super.initData();
        messageType = 2;
    }

    @Override
    protected LsBaseRecyclerViewAdapter<SalaryMessage.Message> createAdapter() {
        adapter = new SalaryMessageAdapter(recyclerView.getRecyclerView(), new ArrayList<SalaryMessage.Message>());
        adapter.setListener(this);
        return adapter;
    }

    protected void onItemClick(View view, SalaryMessage.Message message, int position) {

    }

    @Override
    protected void requestPage(final int page) {
        super.requestPage(page);
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        DataManage.request("/notification_salary_list", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                handleResponse(response);
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<SalaryMessage.Message> parseResponse(String responese) throws HttpResponseResultException {
        return Parser.parseObject(new SalaryMessage(), responese);
    }

    @Override
    public void onItemLongClick(Object bean) {
        startSelection((SalaryMessage.Message) bean);
    }

    @Override
    public void onItemClick(Object bean) {
        openDetail((SalaryMessage.Message) bean);
    }

    public void openDetail(SalaryMessage.Message bean) {
        // Stored before verification starts because acceptEventBus needs this value when the
        // checkout_success event arrives.
        salaryPeriod = bean.getSalary_period();
        UserManager.verifySalaryAccess(activity);
    }

    public void startSelection(SalaryMessage.Message message) {
        enterSelectionMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so events reach this
        // fragment only between those two calls.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(tag = "checkout_success")
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Only status 3 acts. The forward also depends on the StringUtils.a check on salaryPeriod.
        switch (bean.getStatus()) {
            case 3:
                if (!StringUtils.a(salaryPeriod)) {
                    // postDelayed runs the post on the UI thread after 500 ms. salaryPeriod is
                    // read when the runnable runs, not when the event arrived.
                    operationLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This local bean shadows the event parameter. It is a new bean with
                            // status 4 that carries the period.
                            AndroidBUSBean bean = new AndroidBUSBean(4);
                            bean.setObject(salaryPeriod);
                            EventBus.getDefault().post(bean, "message_salary");
                        }
                    }, 500L);
                }
                break;
        }
    }
}
