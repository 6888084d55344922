/*
 * Fills each contact row through the holder: the CircleTextImageView avatar gets the contact's id,
 * avatar image and name, tv_name and tv_type get the name and organize name, and the divider's
 * visibility depends on the row position.
 */
package cn.fenletro.hrbp.home.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ContactAdapter extends LsBaseListAdapter<ContactList.Contact> {

    public ContactAdapter(AbsListView view, Collection<ContactList.Contact> datas, int itemLayoutId) {
        super(view, datas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, ContactList.Contact data, boolean itemChecked, int position) {
        ((CircleTextImageView)holder.a(R.id.ctiv_icon)).showAvatar(data.getId(),data.getAvatar_img(),data.getName());
        holder.a(R.id.tv_name, data.getName());
        holder.a(R.id.tv_type,data.getOrganize_name());
        // Position 0 has no row above it, so its divider is GONE; every later row shows it, e.g.
        // position 3 gets VISIBLE.
        holder.a(R.id.v_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

}
