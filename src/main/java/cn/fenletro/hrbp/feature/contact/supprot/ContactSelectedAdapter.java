/*
 * Shows the contacts already chosen as a row of avatars in a RecyclerView, filling only the avatar
 * from each contact's id, image and name.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * 用于展示已选择的联系人
 */
public class ContactSelectedAdapter extends LsBaseRecyclerViewAdapter<ContactList.Contact> {

    public ContactSelectedAdapter(RecyclerView recyclerView, Collection<ContactList.Contact> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_contact_selected;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ContactList.Contact contact, int position, boolean isScrolling) {
        CircleTextImageView imageView = (CircleTextImageView) holder.getView(R.id.ctiv_icon);
        imageView.setAvatar(contact.getId(), contact.getAvatar_img(), contact.getName());
    }

}
