/*
 * Shows an alphabetized contact list in which each item is either a contact row or a letter
 * heading, told apart by the item's own type. getItemViewType returns that type directly. getView
 * builds contact rows through the kjframe holder and bindView, and builds headings from
 * item_contact_head. isItemViewTypePinned marks headings as pinned sections for
 * PinnedSectionListView.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.ui.base.PinnedSectionListView;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 用于联系人展示
 */
public class ContactAdapter extends LsBaseListAdapter<ContactList.Contact> implements PinnedSectionListView.PinnedSectionListAdapter {

    public ContactAdapter(AbsListView view, Collection<ContactList.Contact> data, int layoutRes) {
        super(view, data, layoutRes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactList.Contact contact = getItem(position);
        // 0 为联系人条目，1 为字母分组标题
        switch (getItemViewType(position)) {
            case 0:
                AdapterHolder holder = AdapterHolder.a(convertView, parent, layoutId, position);
                bindView(holder, getItem(position), isScrolling, position);
                return holder.b();
            case 1:
                // ListView only hands back a recycled view of the same type, so a non-null
                // convertView here already carries a HeadViewHolder tag.
                HeadViewHolder holder1 = new HeadViewHolder();
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_contact_head, null);
                    holder1.textView = (TextView) convertView.findViewById(R.id.tv_title);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (HeadViewHolder) convertView.getTag();
                }
                holder1.textView.setText(contact.getLetter());
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public void bindView(AdapterHolder holder, final ContactList.Contact contact, boolean isScrolling, int position) {
        CircleTextImageView imageView = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        imageView.setAvatar(contact.getId(), contact.getAvatar_img(), contact.getName());
        holder.a(R.id.tv_name, contact.getName());
        // The divider shows only when the previous item is a contact: for [heading A, Alice, Amy],
        // Alice at 1 follows the heading and gets none, Amy at 2 follows Alice and gets one, and
        // position 0 never has one.
        holder.a(R.id.v_divider).setVisibility(position >= 1 && getItem(position - 1).getType() != 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemViewType(int child) {
        // getType must return 0 or 1, since ListView expects view types below getViewTypeCount,
        // which is 2.
        return getItem(child).getType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class HeadViewHolder {
        TextView textView;
    }

}
