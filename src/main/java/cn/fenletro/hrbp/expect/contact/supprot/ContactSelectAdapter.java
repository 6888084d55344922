/*
 * Adds a selection box to each contact row while keeping the header rows and divider rules of
 * ContactAdapter. A tap on a row flips the contact's selected flag, redraws the list through
 * notifyDataSetChanged and then reports the contact to the registered ContactSelectedListener.
 * When selectable is false, the row whose id matches the id read from UserManager shows a gray
 * icon and ignores taps. getSelectableContacts narrows the parent's list to type 0 contacts whose
 * id is not 99999.
 */
package cn.fenletro.hrbp.expect.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ContactSelectAdapter extends ContactAdapter {
    /**
     * Read once, when the adapter is created, so a later change in UserManager is not seen here.
     */
    private int currentUserId= UserManager.getEmployeeId2();

    /**
     * Defaults to false, so the matching row stays locked until setSelectable(true) is called; the
     * new value takes effect on the next bind.
     */
    private boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public interface ContactSelectedListener {
        void onContactSelected(ContactList.Contact contact);
    }

    public void setOnContactSelectedListener(ContactSelectedListener listener) {
        this.selectedListener = listener;
    }

    private ContactSelectedListener selectedListener;

    public ContactSelectAdapter(AbsListView listView, Collection<ContactList.Contact> list, int layoutId) {
        super(listView, list, layoutId);
    }
    @Override
    public void bindItem(final AdapterHolder holder, final ContactList.Contact item, boolean isLast, int position) {
        CircleTextImageView ctiv_icon = holder.a(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getId(), item.getAvatar_img(),item.getName());
        // A contact with id 99999 keeps its name row but shows no avatar.
        ctiv_icon.setVisibility(item.getId() == 99999 ? View.GONE : View.VISIBLE);
        holder.a(R.id.tv_name, item.getName());
        holder.a(R.id.v_divider).setVisibility(position < 1 ? View.GONE : getItem(position - 1).getType() == 1 ? View.GONE : View.VISIBLE);
        final ViewGroup rl_select = holder.a(R.id.ll_bg);
        rl_select.setPadding(0, 0, 0, 0);
        holder.a(R.id.rl_select).setVisibility(View.VISIBLE);
        final TextView cb_select = holder.a(R.id.cb_select);
        // Both branches set the background and the click listener, so a recycled row never keeps
        // the locked state or the handler of the contact it showed before.
        if(!selectable && currentUserId==item.getId()){
            cb_select.setBackgroundResource(R.mipmap.icon_choose_gray);
            rl_select.setOnClickListener(null);
        }else{
            cb_select.setBackgroundResource(R.drawable.choose_selector);
            cb_select.setSelected(item.isSelected());
            rl_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of what the box shows. That matches
                    // item.isSelected(), because the box was set from it at bind time.
                    boolean selected = !cb_select.isSelected();
                    item.setSelected(selected);
                    cb_select.setSelected(item.isSelected());
                    // The whole list is rebound so the boxes reflect the new flag. The listener is
                    // called afterwards and sees the updated contact.
                    notifyDataSetChanged();
                    if (selectedListener != null) {
                        selectedListener.onContactSelected(item);
                    }
                }
            });
        }

    }


    @Override
    public List<ContactList.Contact> getSelectableContacts() {
        List<ContactList.Contact> list = super.getSelectableContacts();
        List<ContactList.Contact> selected = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ContactList.Contact contact = list.get(i);
            // Type 1 entries are headers and are dropped, and of the rest any entry with id 99999
            // is left out. For example, [header A, contact 5, contact 99999] yields only contact
            // 5.
            if (contact.getType() != 0) continue;
            if (contact.getId() != 99999) {
                selected.add(contact);
            }
        }
        return selected;
    }
}
