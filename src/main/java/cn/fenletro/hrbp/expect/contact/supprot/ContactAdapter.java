/*
 * Renders a contact list with two row kinds, chosen by each contact's type. Type 0 rows are bound
 * through bindItem with the adapter's item layout. Type 1 rows inflate item_contact_head and show
 * the contact's letter. getViewTypeCount and getItemViewType must agree, because the list recycles
 * a convertView only within the same type. Type 1 is reported as pinned to PinnedSectionListView.
 * Subclasses override bindItem to change how contact rows look.
 */
package cn.fenletro.hrbp.expect.contact.supprot;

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

public class ContactAdapter extends LsBaseListAdapter<ContactList.Contact> implements PinnedSectionListView.PinnedSectionListAdapter {
    public ContactAdapter(AbsListView listView, Collection<ContactList.Contact> list, int layoutId) {
        super(listView, list, layoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactList.Contact item = getItem(position);
        View view = convertView;
        int type = getItemViewType(position);
        // Any type other than 0 or 1 falls to default and returns convertView unchanged.
        switch (type) {
            case 0:
                AdapterHolder holder = AdapterHolder.a(convertView, parent, itemLayoutId, position);
                bindItem(holder, getItem(position), isScrolling, position);
                view = holder.b();
                break;
            case 1:
                HeadViewHolder headViewHolder = new HeadViewHolder();
                // A null convertView means there is no recycled header row, so the header layout
                // is inflated and its holder is stored as the tag. A recycled header already
                // carries that tag, because views are reused only within type 1.
                if (convertView == null) {
                    view = View.inflate(parent.getContext(), R.layout.item_contact_head, null);
                    headViewHolder.title = (TextView) view.findViewById(R.id.tv_title);
                    view.setTag(headViewHolder);
                } else {
                    headViewHolder = (HeadViewHolder) view.getTag();
                }
                headViewHolder.title.setText(item.getLetter());
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bindItem(final AdapterHolder holder, final ContactList.Contact item, boolean isLast, int position) {
        //头像
        CircleTextImageView ctiv_icon = holder.a(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getId(), item.getAvatar_img(),item.getName());
        //姓名
        holder.a(R.id.tv_name, item.getName());
        //分割线
        holder.a(R.id.v_divider).setVisibility(position < 1 ? View.GONE : getItem(position - 1).getType() == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the values 0 and 1 that getView handles.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read straight from the contact, so header entries sit in the same data
        // collection as the contacts.
        return getItem(position).getType();
    }

    // Type 1 rows are the letter headers, which stay pinned at the top
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    static class HeadViewHolder {
        TextView title;
    }
}
