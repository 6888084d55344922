/*
 * Shows contacts in a RecyclerView as avatar-only items. convert binds just the avatar, from the
 * contact's id, image and name. getLayoutId returns item_contact_selected for every position, so
 * the list has a single item kind.
 */
package cn.fenletro.hrbp.expect.contact.supprot;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class ContactSelectedAdapter extends LsBaseRecyclerViewAdapter<ContactList.Contact> {
    public ContactSelectedAdapter(RecyclerView recyclerView, Collection<ContactList.Contact> list) {
        super(recyclerView, list);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ContactList.Contact item, int position, boolean isScrolling) {
        CircleTextImageView ctiv_icon = holder.getView(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getId(), item.getAvatar_img(),item.getName());
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_contact_selected;
    }
}
