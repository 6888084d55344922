/*
 * Lists department members with avatar, name and organization name, and can add a checkbox for
 * picking them. With selectable left false the rows only display, and this adapter sets no click
 * handler on them. After setSelectable(true), tapping a row flips the member's selected flag,
 * redraws the list and tells the optional OnMemberSelectedListener. DepartmentSingleSelectFragment
 * uses that listener to act on the pick.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class MyDepartmentAdapter extends LsBaseListAdapter<ContactList.Contact> {
    /**
     * False by default and read on every bind, so a change takes effect when rows are next drawn.
     */
    boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    private OnMemberSelectedListener memberSelectedListener;

    public void setMemberSelectedListener(OnMemberSelectedListener memberSelectedListener) {
        this.memberSelectedListener = memberSelectedListener;
    }

    public MyDepartmentAdapter(AbsListView view, Collection<ContactList.Contact> data, int layoutRes) {
        super(view, data, layoutRes);
    }

    @Override
    public void bindView(AdapterHolder holder, final ContactList.Contact member, boolean isScrolling, int position) {
        CircleTextImageView imageView = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        imageView.setAvatar(member.getId(), member.getAvatar_img(), member.getName());
        holder.a(R.id.tv_name, member.getName());
        holder.a(R.id.tv_title, member.getOrganize_name());
        // Every row after the first gets a divider.
        holder.a(R.id.v_divider).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        if (selectable) {
            ViewGroup contentView = (ViewGroup)holder.a(R.id.ll_bg);
            contentView.setPadding(0, 0, 0, 0);

            holder.a(R.id.rl_select).setVisibility(View.VISIBLE);
            final TextView checkBox = (TextView) holder.a(R.id.cb_select);
            checkBox.setSelected(member.isSelected());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the inverse of what the checkbox shows; it is stored on the
                    // member so that rebinding keeps it.
                    member.setSelected(!checkBox.isSelected());
                    checkBox.setSelected(member.isSelected());
                    notifyDataSetChanged();
                    if (memberSelectedListener != null) {
                        memberSelectedListener.onMemberSelected(member);
                    }
                }
            });
        }
    }

    public interface OnMemberSelectedListener {
        void onMemberSelected(ContactList.Contact member);
    }


}
