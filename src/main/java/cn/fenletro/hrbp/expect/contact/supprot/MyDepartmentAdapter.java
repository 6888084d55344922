/*
 * Lists contacts in a flat AbsListView, one row per contact with an avatar, the name and the
 * organization name. Unlike ContactAdapter there are no header rows here, so the divider rule
 * looks only at the position.
 */
package cn.fenletro.hrbp.expect.contact.supprot;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class MyDepartmentAdapter extends LsBaseListAdapter<ContactList.Contact> {
    public MyDepartmentAdapter(AbsListView listView, Collection<ContactList.Contact> list, int layoutId) {
        super(listView, list, layoutId);
    }

    @Override
    public void bindItem(final AdapterHolder holder, final ContactList.Contact item, boolean isLast, int position) {
        CircleTextImageView ctiv_icon = holder.a(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getId(), item.getAvatar_img(),item.getName());
        holder.a(R.id.tv_name, item.getName());
        holder.a(R.id.tv_title, item.getOrganize_name());
        // The first row has no divider and every later row shows one: position 0 hides it,
        // position 1 shows it.
        holder.a(R.id.v_divider).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
    }
}
