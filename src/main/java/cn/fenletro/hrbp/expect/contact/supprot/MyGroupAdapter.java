/*
 * Lists groups in a flat AbsListView, one row per group. Each row has an avatar built from the
 * group's id, avatar image and name, plus the name as text, with a divider above every row except
 * the first.
 */
package cn.fenletro.hrbp.expect.contact.supprot;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class MyGroupAdapter extends LsBaseListAdapter<GroupList.Group> {
    public MyGroupAdapter(AbsListView listView, Collection<GroupList.Group> list, int layoutId) {
        super(listView, list, layoutId);
    }

    @Override
    public void bindItem(AdapterHolder holder, GroupList.Group item, boolean isLast, int position) {
        CircleTextImageView ctiv_icon = holder.a(R.id.ctiv_icon);
        // The group name is passed as the avatar's third argument, in the same place where the
        // contact adapters pass a contact's name.
        ctiv_icon.setAvatar(item.getId(), item.getGroup_avatar(), item.getGroup_name());
        holder.a(R.id.tv_name, item.getGroup_name());
        holder.a(R.id.v_divider).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
    }
}
