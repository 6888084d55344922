/*
 * Binds group rows for a list: the avatar from the group's avatar and name, the name, the member
 * count and a marker view.
 */
package cn.fenletro.hrbp.feature.contact.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class GroupListAdapter extends LsBaseListAdapter<GroupList.Group> {

    public GroupListAdapter(AbsListView view, Collection<GroupList.Group> data, int itemLayoutId) {
        super(view, data, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, GroupList.Group groupData, boolean isScrolling, int position) {
        // The first row, at position 0, has no divider; every later row shows one.
        holder.getView(R.id.v_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        CircleTextImageView itemIcon = holder.getView(R.id.ctiv_icon);
        itemIcon.setData(groupData.group_avatar, groupData.group_name);
        holder.setText(R.id.item_name, groupData.group_name);
        // The count is shown in parentheses, so num 12 shows as "(12)".
        holder.setText(R.id.item_num, "(" + groupData.num + ")");
        // The marker shows only when the group type equals "3". A null type hides it, because
        // equals is called on the literal.
        holder.getView(R.id.item_company).setVisibility("3".equals(groupData.getGroup_type()) ? View.VISIBLE : View.GONE);
    }

}
