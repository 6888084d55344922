/*
 * Binds selected contacts into a RecyclerView, drawing each one only as its avatar, built from id,
 * avatar image and name. getLayoutId returns the same item_contact_selected layout for every
 * position.
 */
package cn.fenletro.hrbp.im.choose.support;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class ContactSelectedAdapter extends LsBaseRecyclerViewAdapter<Contact> {

    public ContactSelectedAdapter(RecyclerView recyclerView, Collection<Contact> list) {
        super(recyclerView, list);
    }

    /**
     * Only the avatar view is filled; the name reaches the screen only through setAvatar.
     */
    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, Contact item, int position, boolean isScrolling) {
        ((CircleTextImageView) holder.getView(R.id.ctiv_icon)).setAvatar(item.getId(), item.getAvatar_img(), item.getName());
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_contact_selected;
    }
}
