/*
 * Binds users to selectable rows with an avatar, name and organization. Tapping a row toggles a
 * selected flag that is stored on the user object itself, and the cb_select view mirrors that
 * flag.
 */
package cn.fenletro.hrbp.radio.support;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.radio.UserList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class RadioNoCommentAdapter extends LsBaseListAdapter<UserList.Users> {

    public RadioNoCommentAdapter(AbsListView absListView, Collection<UserList.Users> data, int layoutId) {
        super(absListView, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder holder, final UserList.Users item, boolean isScrolling, int position) {
        CircleTextImageView ctiv_icon = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getAvatar(), item.getEmployee_name());
        holder.a(R.id.tv_name, item.getEmployee_name());
        holder.a(R.id.tv_type, item.getOrganize_name());

        // Positions 0 and 1 hide the divider, and every later row shows it.
        holder.a(R.id.v_divider).setVisibility(position < 2 ? View.GONE : View.VISIBLE);

        final TextView checkBox = (TextView) holder.a(R.id.cb_select);
        checkBox.setSelected(item.isSelected());
        // The whole row toggles selection. The flag is stored on the item rather than the view, so
        // it survives view recycling, and notifyDataSetChanged redraws the rows from the items.
        holder.a(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!checkBox.isSelected());
                checkBox.setSelected(item.isSelected());
                notifyDataSetChanged();
            }
        });
    }
}
