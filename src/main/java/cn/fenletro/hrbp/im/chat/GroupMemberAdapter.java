/*
 * Binds each group member to a list row, showing an avatar built from the member's avatar and
 * name, the name itself, and the member's organize name as the second line.
 */
package cn.fenletro.hrbp.im.chat;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.GroupMemberList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class GroupMemberAdapter extends LsBaseListAdapter<GroupMemberList.GroupMember> {

    public GroupMemberAdapter(AbsListView view, Collection<GroupMemberList.GroupMember> data, int layoutId) {
        super(view, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder holder, GroupMemberList.GroupMember item, boolean isScrolling, int position) {
        CircleTextImageView ctivIcon = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        ctivIcon.setAvatar(item.getAvatar(), item.getName());
        holder.a(R.id.tv_name, item.getName());
        holder.a(R.id.tv_type, item.getOrganize_name());
        // The divider is hidden on the first row only, so no line appears above the top entry.
        holder.a(R.id.v_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }
}
