/*
 * Lists groups with avatar and name, and can add a checkbox for picking one. It follows the same
 * pattern as the department member adapter: selectable is off by default. When selectable is on, a
 * tap on the row body flips the group's selected flag, calls notifyDataSetChanged and then passes
 * the group to the optional OnGroupSelectedListener. GroupSingleSelectFragment uses that listener
 * to forward or share.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class MyGroupAdapter extends LsBaseListAdapter<GroupList.Group> {
    boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    private OnGroupSelectedListener groupSelectedListener;

    public void setGroupSelectedListener(OnGroupSelectedListener groupSelectedListener) {
        this.groupSelectedListener = groupSelectedListener;
    }

    public MyGroupAdapter(AbsListView view, Collection<GroupList.Group> data, int layoutRes) {
        super(view, data, layoutRes);
    }

    @Override
    public void bindView(AdapterHolder holder, final GroupList.Group group, boolean isScrolling, int position) {
        CircleTextImageView imageView = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        // The group's id, avatar and name fill the places that a contact's id, image and name take
        // in the contact adapters.
        imageView.setAvatar(group.getId(), group.getGroup_avatar(), group.getGroup_name());
        holder.a(R.id.tv_name, group.getGroup_name());
        holder.a(R.id.v_divider).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        if (selectable) {
            ViewGroup contentView = (ViewGroup)holder.a(R.id.ll_bg);
            contentView.setPadding(0, 0, 0, 0);

            holder.a(R.id.rl_select).setVisibility(View.VISIBLE);
            final TextView checkBox = (TextView) holder.a(R.id.cb_select);
            checkBox.setSelected(group.isSelected());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before notifyDataSetChanged, so the redraw shows the new
                    // state; a listener that clears the flag later must refresh the adapter again.
                    group.setSelected(!checkBox.isSelected());
                    checkBox.setSelected(group.isSelected());
                    notifyDataSetChanged();
                    if (groupSelectedListener != null) {
                        groupSelectedListener.onGroupSelected(group);
                    }
                }
            });
        }
    }

    public interface OnGroupSelectedListener {
        void onGroupSelected(GroupList.Group group);
    }


}
