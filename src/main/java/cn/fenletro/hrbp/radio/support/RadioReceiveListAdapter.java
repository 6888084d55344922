/*
 * Binds users to read-only rows showing an avatar, name and organization. It shares the
 * item_contact_choose row layout with the selectable adapters but hides the checkbox.
 */
package cn.fenletro.hrbp.radio.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.radio.UserList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class RadioReceiveListAdapter extends LsBaseListAdapter<UserList.Users> {

    public RadioReceiveListAdapter(AbsListView absListView, Collection<UserList.Users> data, int layoutId) {
        super(absListView, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder holder, final UserList.Users item, boolean isScrolling, int position) {
        CircleTextImageView ctiv_icon = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getAvatar(), item.getEmployee_name());
        holder.a(R.id.tv_name, item.getEmployee_name());
        holder.a(R.id.tv_type, item.getOrganize_name());

        // Same rule as the unreplied adapter: positions 0 and 1 hide the divider.
        holder.a(R.id.v_divider).setVisibility(position < 2 ? View.GONE : View.VISIBLE);
        // The shared row layout has a selection box, which this read-only list hides.
        holder.a(R.id.cb_select).setVisibility(View.GONE);
    }
}
