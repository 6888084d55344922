/*
 * Shows the user's chat groups in a base list fragment. loadData requests "/im_my_group" and hands
 * the body to handleResponse. parseResponse then calls parseGroupList, which caches the groups in
 * UserInfoManager before returning them to the base class. Tapping a row opens that group's chat.
 * The empty state offers a button to create a group, and a "close_chat" event with status 3
 * triggers a reload.
 */
package cn.fenletro.hrbp.feature.contact.home;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectCreateFragment;
import cn.fenletro.hrbp.feature.contact.supprot.MyGroupAdapter;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.im.UserInfoManager;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.Subscriber;

/**
 * 群组
 */
public class MyGroupFragment extends LsBaseListFragment {

    @Override
    protected LsBaseListAdapter createAdapter() {
        // Starts with an empty list; the base list fragment fills it from parsed responses.
        return new MyGroupAdapter(listView, new ArrayList<>(), R.layout.item_my_group);
    }

    @Override
    protected ListEntityImpl parseResponse(String body) throws HttpResponseResultException {
        return parseGroupList(body);
    }

    public static void start(final Activity context) {
        LsSimpleBackActivity.start(context, null, SimpleBackPage.MY_GROUP);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        emptyLayout.setNotDataImgResoure(R.mipmap.page_group_empty);
        emptyLayout.setNoDataContent("暂无群组");
        // The empty-state button opens the multi-select screen to create a group.
        emptyLayout.setErrorButContent("新建群组");
        emptyLayout.setErrorButClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContactMultiSelectCreateFragment.startCreate(activity, true);
            }
        });
    }

    @Override
    protected void loadData() {
        DataManage.request("/im_my_group", true, (Map) null, (Map) null,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        handleResponse(response);
                    }

                    @Override
                    public void logError(String msg) {
                        super.logError(msg);
                        showNetworkError();
                    }
                });
    }

    protected GroupList parseGroupList(String body) throws HttpResponseResultException {
        GroupList groupList = Parser.parseObject(new GroupList(), body);
        // The group cache is refreshed on every parse, before the base class uses the list.
        UserInfoManager.getInstance().cacheGroups(groupList.getList());
        return groupList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads group_id from the adapter item at the tapped position.
        DemoHelper.startGroupChat(this, ((GroupList.Group) parent.getAdapter().getItem(position)).group_id);
    }

    //关闭聊天页
    @Subscriber(tag = "close_chat")
    protected void acceptEventBus(AndroidBUSBean busbean) {
        // Only status 3 refreshes the list; other statuses on this tag are ignored.
        if (busbean.getStatus() == 3) {
            loadData();
        }
    }
}
