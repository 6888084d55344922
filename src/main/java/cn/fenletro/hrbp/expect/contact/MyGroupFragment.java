/*
 * Lists the chat groups the user belongs to. loadData requests the group list and hands the reply
 * or the failure to the list base class. Parsing also caches the groups in SealUserInfoManager.
 * Tapping a group opens its group chat. While the page is visible it listens for close_chat events
 * and reloads the list when the event status is 3. When the list is empty, the empty layout offers
 * a button that starts contact selection to create a group.
 */
package cn.fenletro.hrbp.expect.contact;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.contact.supprot.MyGroupAdapter;
import cn.fenletro.hrbp.im.SealUserInfoManager;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyGroupFragment extends LsBaseListFragment {

    //region init

    public static void openPage(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.MY_GROUP);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        emptyLayout.setNotDataImgResoure(R.mipmap.page_group_empty);
        emptyLayout.setNoDataContent("暂无群组");
        emptyLayout.setErrorButContent("新建群组");
        emptyLayout.setErrorButClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts contact selection from this fragment, passing 0 and a new empty contact
                // list.
                ContactListSelectFragment.launchSelect(MyGroupFragment.this, 0, new ArrayList<ContactList.Contact>());
            }
        });
    }

    @Override
    protected LsBaseListAdapter createAdapter() {
        // Starts with an empty list; rows are filled later from each parsed reply.
        return new MyGroupAdapter(listView, new ArrayList<>(), R.layout.item_my_group);
    }

    @Override
    protected void loadData() {
        // No parameters are sent; the server decides whose groups to return.
        DataManage.request("/im_my_group", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                onListLoaded(str);
            }

            @Override
            public void onFailure(String str) {
                super.onFailure(str);
                onListLoadFailed();
            }
        });
    }

    //endregion

    //region fill data

    protected GroupList parseGroupList(String str) throws HttpResponseResultException {
        // Parsing has a side effect: each successful parse refreshes the group cache before the
        // list is returned.
        GroupList groupList = Parser.parseObject(new GroupList(), str);
        SealUserInfoManager.getInstance().cacheGroups(groupList.getList());
        return groupList;
    }

    @Override
    protected ListEntityImpl parseData(String json) throws HttpResponseResultException {
        return parseGroupList(json);
    }

    //endregion

    //region callback

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Opens the group chat by the group's group_id with the fixed title "标题".
        GroupList.Group group = (GroupList.Group) parent.getAdapter().getItem(position);
        RongIM.getInstance().startGroupChat(getActivity(), group.group_id, "标题");
    }

    //endregion

    //region event bus


    @Override
    public void onVisible() {
        // Registration is paired with unregistering in onInvisible, so close_chat events reload
        // the list only while the page is visible.
        EventBus.getDefault().register(this);
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        EventBus.getDefault().unregister(this);
        super.onInvisible();
    }


    /**
     * Only status 3 triggers a reload; any other status on this tag is ignored.
     */
    @Subscriber(tag = "close_chat")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        switch (androidBUSBean.getStatus()) {
            case 3: {
                loadData();
            }
            break;
        }
    }

    //endregion

}
