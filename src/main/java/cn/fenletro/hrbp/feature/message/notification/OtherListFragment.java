/*
 * Shows a paged list of messages for one notification category, given as class_type in the intent.
 * The title and click behaviour depend on that category. initData reads the type before
 * super.initData, and createAdapter, initView, requestPage and onItemClick all read it. Each page
 * is posted to "/notification_other_list" and parsed into a BaseMessage list. The title bar's
 * right icon opens the settings screen for the same category.
 */
package cn.fenletro.hrbp.feature.message.notification;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.BaseMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.message.support.OtherListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OtherListFragment extends LsBaseListRecyclerViewFragment<BaseMessage.Message> {
    /**
     * These values also appear as case labels in NotificationListFragment's item-click switch.
     */
    public static final int TYPE_ASSISTANT = 10000;
    public static final int TYPE_SALARY = 10001;
    public static final int TYPE_ACTIVITY = 10002;
    public static final int TYPE_ARCHIVE = 10003;
    public static final int TYPE_STAFF_CARE = 10004;
    public static final String EXTRA_TYPE = "type";
    private int type;

    public static void open(Activity activity, int type) {
        Map<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_TYPE, type);
        LsSimpleBackActivity.start(activity, extras, SimpleBackPage.OTHER_LIST);
    }

    @Override
    protected void initData() {
        // A missing extra defaults to 0, which matches none of the TYPE_* constants.
        type = getActivityIntent().getIntExtra(EXTRA_TYPE, 0);
        super.initData();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<BaseMessage.Message> createAdapter() {
        // The adapter starts with an empty list and is given the category so it can render rows
        // for it.
        OtherListAdapter adapter = new OtherListAdapter(recyclerView.getRecyclerView(), new ArrayList<>());
        adapter.setClassType(type);
        return adapter;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // TYPE_SALARY and unknown types get no title here.
        switch (type) {
            case TYPE_ASSISTANT:
                getTitleBuilder().setTitle("云助理");
                break;
            case TYPE_ACTIVITY:
                getTitleBuilder().setTitle("活动公告");
                break;
            case TYPE_ARCHIVE:
                getTitleBuilder().setTitle("档案袋");
                break;
            case TYPE_STAFF_CARE:
                getTitleBuilder().setTitle("员工关怀");
                break;
        }

        getTitleBuilder().setRightIcon(R.mipmap.icon_material);
        getTitleBuilder().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherSetFragment.start(activity, type);
            }
        });
        // Posting defers the resize until the queued runnable runs on the UI thread. The icon's
        // width becomes twice the space_26px padding plus space_34px. If those dimens resolve to
        // 26 px and 34 px, the width is 26 × 2 + 34 = 86 px, leaving 34 px for the image.
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                Resources resources = AppContext.getInstance().getResources();
                int padding = resources.getDimensionPixelOffset(R.dimen.space_26px);
                ImageView rightView = ((ImageView) getTitleBuilder().getRightIcon());
                rightView.getLayoutParams().width = padding * 2 + resources.getDimensionPixelOffset(R.dimen.space_34px);
                rightView.setPadding(padding, padding, padding, padding);
            }
        });
    }

    @Override
    protected void requestPage(int page) {
        // The body carries the category and the requested page number. On success the raw body
        // goes to loadData, and on failure onLoadFailed is called.
        Map<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("class_type", type);
        jsonParams.put("page", page);
        DataManage.post("/notification_other_list", true, null, jsonParams, new RequestCallBack() {
            @Override
            public void onNext(String t) {
                super.onNext(t);
                loadData(t);
            }

            @Override
            public void logError(String error) {
                super.logError(error);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<BaseMessage.Message> parseResponse(String response) throws HttpResponseResultException {
        // Parses into a BaseMessage, which is returned as the list entity for the paging base
        // class.
        return Parser.parseObject(new BaseMessage(), response);
    }

    @Override
    protected void onItemClick(View itemView, BaseMessage.Message item, int position) {
        // Activity items open a detail page with the message's notify type and public id. Archive
        // items first call verifySafeCode with code 1. Assistant items open a detail page with the
        // helper id. Salary, staff-care and unknown types do nothing on click.
        switch (type) {
            case TYPE_ACTIVITY:
                OtherDetailFragment.openFromActivity(activity, item.getNotifyType(), item.getPublic_id());
                break;
            case TYPE_ARCHIVE:
                UserManager.verifySafeCode(this, 1);
                break;
            case TYPE_ASSISTANT:
                OtherDetailFragment.openFromActivity(activity, item.getNotifyType(), item.getHelper_id());
                break;
        }
    }
}
