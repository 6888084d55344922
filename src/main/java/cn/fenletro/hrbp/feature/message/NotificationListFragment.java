/*
 * Shows the list of notification categories fetched from "/notification_app_list" and opens a
 * different screen for each tapped row, chosen by the row's class type. loadData posts the request
 * and hands the response body to handleResponse. parseResponse builds a NotificationList through
 * parseList. bindData reads the inherited entity field as that NotificationList and wraps its
 * items in a NotificationListAdapter. Because onResume calls loadData, the list is requested again
 * every time the fragment resumes, including on return from a child screen.
 */
package cn.fenletro.hrbp.feature.message;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.NotificationList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.notification.OtherDetailFragment;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.feature.message.notification.SalaryListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListViewPageFragment;
import cn.fenletro.hrbp.feature.message.support.NotificationListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.jakewharton.rxbinding2.widget.RxAdapterView;

import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.kymjs.kjframe.ui.BindView;

public class NotificationListFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.lv_notification)
    private ListView mLvNotification;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification_list;
    }

    /**
     * Opens the NOTIFICATION_LIST page inside LsSimpleBackActivity with no extras.
     */
    public static void launch(final Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.NOTIFICATION_LIST);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // throttleFirst passes the first click and drops any further clicks within the next
        // second, so a double tap opens only one screen. The subscription goes to addDisposable
        // instead of being kept in a field here.
        addDisposable(RxAdapterView.itemClicks(mLvNotification).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                handleItemClick(integer);
            }

            public void handleItemClick(Integer position) throws Exception {
                // This cast assumes every adapter item is a NotificationItem, as set up in
                // bindData.
                NotificationList.NotificationItem item = (NotificationList.NotificationItem) mLvNotification.getAdapter().getItem(position);
                // The class type is read once and reused by the all-notice branch and the default
                // branch.
                int type = item.getClassType();

                // The case labels come from two classes, and Java rejects duplicate case labels,
                // so WorkListFragment.TYPE_ALL_NOTICE must differ from the OtherListFragment
                // constants. For example, 10002 opens a detail page, 10001 opens the salary list,
                // and 10004 falls through to OtherListFragment.open(activity, 10004).
                switch (item.getClassType()) {
                    case OtherListFragment.TYPE_ACTIVITY:
                        // Passes 3 as the detail type, which OtherDetailFragment.initView maps to
                        // the "公告" title, together with the item's public id.
                        OtherDetailFragment.openFromActivity(activity, 3, item.getPublicId());
                        break;
                    case OtherListFragment.TYPE_SALARY:
                        SalaryListFragment.start(activity);
                        break;
                    case WorkListFragment.TYPE_ALL_NOTICE:
                        // Opens the work-notice pager at index 0 and passes the class type along.
                        WorkListViewPageFragment.start(activity, 0, type);
                        break;
                    default:
                        OtherListFragment.open(activity, type);
                        break;
                }
            }
        }));
    }

    @Override
    protected void loadData() {
        // The request has no query or body maps.
        DataManage.post("/notification_app_list", true, (Map) null, (Map) null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                handleResponse(s);
            }

            @Override
            public void logError(String error) {
                super.logError(error);
                // A failed request only shows the network-error state and leaves the current
                // adapter in place.
                showNetworkError();
            }
        });
    }

    /**
     * Parser.parseObject fills a new NotificationList from the body and can throw
     * HttpResponseResultException when the response is not a success.
     */
    protected NotificationList parseList(String content) throws HttpResponseResultException {
        return Parser.parseObject(new NotificationList(), content);
    }

    @Override
    protected void bindData() {
        // A new adapter is built on every bind, so each reload replaces the rows instead of
        // appending to them.
        mLvNotification.setAdapter(new NotificationListAdapter(mLvNotification, ((NotificationList) entity).getList(), R.layout.item_notification_list));
    }

    @Override
    protected Entity parseResponse(String content) throws HttpResponseResultException {
        return parseList(content);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }
}
