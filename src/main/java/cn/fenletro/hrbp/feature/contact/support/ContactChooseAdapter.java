/*
 * Binds contact rows with avatar, name and organize name, and keeps track of which contacts are
 * checked. A click on a row background flips that contact in a set owned by the adapter and
 * updates the row's check box. It then calls the optional listener with the contact and its
 * position. convert reads the set on every bind, so a recycled row shows the state of the contact
 * it now holds.
 */
package cn.fenletro.hrbp.feature.contact.support;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 通讯录-选择-首页-列表
 */
public class ContactChooseAdapter extends LsBaseListAdapter<ContactList.Contact> {
    public ContactChooseAdapter(AbsListView view, Collection<ContactList.Contact> data, int itemLayoutId) {
        super(view, data, itemLayoutId);
    }

    private OnItemBgClickListener itemBgClickListener;

    /**
     * Membership uses Contact equals and hashCode; the set starts empty for each new adapter.
     */
    private final Set<ContactList.Contact> selectedContacts = new HashSet<ContactList.Contact>();

    public void setOnItemBgClickListener(OnItemBgClickListener l) {
        this.itemBgClickListener = l;
    }

    public interface OnItemBgClickListener {
        void onItemBgClick(ContactList.Contact contact, int position);
    }

    @Override
    public void convert(final AdapterHolder holder, final ContactList.Contact item, boolean isScrolling, final int position) {
        CircleTextImageView imageView = holder.getView(R.id.ctiv_icon);
        imageView.setData(item.getId(), item.getAvatar_img(), item.getName());
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_type, item.getOrganize_name());
        // Only the first row, at position 0, has its divider hidden.
        holder.getView(R.id.v_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        final TextView selectBox = holder.getView(R.id.cb_select);
        selectBox.setSelected(selectedContacts.contains(item));
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is kept in the adapter; the Contact is not changed.
                if (!selectedContacts.remove(item)) {
                    // remove returns false when the contact was absent, so a first click adds it
                    // and a second click removes it.
                    selectedContacts.add(item);
                }
                selectBox.setSelected(selectedContacts.contains(item));
                // The listener may be unset; the toggle still happens either way.
                if (itemBgClickListener != null) {
                    itemBgClickListener.onItemBgClick(item, position);
                }
            }
        });
    }
}
