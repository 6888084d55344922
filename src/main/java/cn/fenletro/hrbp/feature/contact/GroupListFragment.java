/*
 * Lists the user's chat groups, opens a group chat when a row is tapped, and reloads the list when
 * a chat is closed. The base class fetches and parses the groups into the adapter made here. While
 * the fragment is between onStart and onStop, it listens on the event bus for the "close_chat"
 * tag. That registration window is the only time such events reach it.
 */
package cn.fenletro.hrbp.feature.contact;

import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.feature.contact.base.GroupBaseFragment;
import cn.fenletro.hrbp.feature.contact.support.GroupListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class GroupListFragment extends GroupBaseFragment {

    @Override
    protected LsBaseListAdapter createAdapter() {
        // The list starts empty and is filled by requestData.
        return new GroupListAdapter(listView, new ArrayList<GroupList.Group>(), R.layout.item_group_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupList.Group item = (GroupList.Group) parent.getAdapter().getItem(position);
        // Every group chat is opened with the same fixed title string rather than the group's
        // name.
        String title = "标题";
        // group_id from the tapped row is what identifies the chat to RongIM.
        RongIM.getInstance().startGroupChat(getActivity(), item.group_id, title);
    }

    @Override
    public void onStart() {
        // This is paired with the unregister in onStop. Without it the bus would keep
        // delivering events to this fragment after teardown.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The tag must match the tag used when the event is posted. Without that match, this method
     * never receives the event.
     */
    @Subscriber(tag = "close_chat")
    protected void acceptEventBus(AndroidBUSBean bean) {
        // Only status 3 triggers a reload. Any other status is received and ignored.
        switch (bean.getStatus()) {
            case 3:
                // 关闭聊天后重新加载群组列表
                this.requestData();
                break;
        }
    }
}
