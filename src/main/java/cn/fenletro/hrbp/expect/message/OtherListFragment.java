/*
 * Paged list of public notifications for one category, picked by the type extra and fetched from
 * /notification_public_list. launch stores the type and initData reads it before the base setup.
 * That same value then sets the adapter's list type, the title, the request's notify_type and what
 * an item click does. A right title-bar icon opens OtherSetFragment for the same type, and
 * parseResponse has Parser fill a BaseMessage from the response.
 */
package cn.fenletro.hrbp.expect.message;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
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
import cn.fenletro.hrbp.expect.message.support.OtherListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 云助理，小秘书，活动公告 列表
 */
public class OtherListFragment extends LsBaseListRecyclerViewFragment<BaseMessage.Message> {
    /**
     * These values are also matched by the switches in OtherDetailFragment and OtherSetFragment.
     * Within this file, TYPE_SALARY is never matched.
     */
    public static final int TYPE_SALARY = 2;
    public static final int TYPE_EVENTS = 3;
    public static final int TYPE_HELPER = 4;
    public static final int TYPE_SECRETARY = 5;
    public static final String TYPE_EXTRA = "type";

    private int type;

    public static void launch(Activity activity, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE_EXTRA, type);

        LsSimpleBackActivity.start(activity, params, SimpleBackPage.OTHER_LIST);
    }

    @Override
    protected void initData() {
        // The default 0 matches none of the constants, so no title is set and item clicks do
        // nothing.
        type = getIntent().getIntExtra(TYPE_EXTRA, 0);

        super.initData();
    }

    @Override
    protected LsBaseRecyclerViewAdapter<BaseMessage.Message> createAdapter() {
        OtherListAdapter adapter = new OtherListAdapter(recyclerView.getRecyclerView(), new ArrayList<BaseMessage.Message>());
        // The adapter receives the type read from the intent in initData.
        adapter.setListType(type);

        return adapter;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        switch (type) {
            case TYPE_HELPER:
                getTitleBar().setTitle("云助理");
                break;

            case TYPE_SECRETARY:
                getTitleBar().setTitle("小秘书");
                break;

            case TYPE_EVENTS:
                getTitleBar().setTitle("活动公告");
                break;
        }

        // The right icon opens the settings page for the same type.
        getTitleBar().setRightIcon(R.mipmap.icon_material);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherSetFragment.launch(mActivity, type);
            }
        });

        // Posted so it runs after the title bar and its right icon are in place. The icon's width
        // becomes the space_34px size plus padding on both sides. For example, with values of 34
        // and 26, the width is 34 + 2×26 = 86 px, which leaves 34 px for the image.
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                Resources resources = AppContext.getInstance().getResources();
                int bigPadding = resources.getDimensionPixelOffset(R.dimen.space_26px);

                ImageView carmera = (ImageView) OtherListFragment.this.getTitleBar().getRightIcon();
                carmera.getLayoutParams().width = resources.getDimensionPixelOffset(R.dimen.space_34px) + bigPadding * 2;

                carmera.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
            }
        });
    }

    @Override
    protected void loadData(int pageIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("notify_type", type);
        // Here the page is sent as a string, while notify_type goes as an int.
        params.put("page", String.valueOf(pageIndex));

        DataManage.request("/notification_public_list", true, null, params,
                new RequestCallBack() {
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
    protected ListEntityImpl<BaseMessage.Message> parseResponse(String responseStr) throws HttpResponseResultException {
        // BaseMessage serves directly as the list data returned to the base class.
        return Parser.parseObject(new BaseMessage(), responseStr);
    }

    @Override
    protected void onItemClick(View v, BaseMessage.Message item, int position) {
        // In the secretary list, only items of type "archives" react, by calling verifySafeCode
        // with 1. In other lists, an item with empty content does nothing. Events open the detail
        // by public id, helper items by helper id, and other types do nothing.
        if (type == TYPE_SECRETARY) {
            switch (item.getType()) {
                case "archives":
                    UserManager.verifySafeCode(this, 1);
                    break;
            }
        } else if (!TextUtils.isEmpty(item.getContent())) {
            switch (type) {
                case TYPE_EVENTS:
                    OtherDetailFragment.launch(mActivity, type, item.getPublic_id());
                    break;

                case TYPE_HELPER:
                    OtherDetailFragment.launch(mActivity, type, item.getHelper_id());
                    break;
            }
        }
    }
}
