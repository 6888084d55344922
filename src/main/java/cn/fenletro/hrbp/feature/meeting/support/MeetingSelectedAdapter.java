/*
 * Shows the chosen meeting members as avatar tiles and treats the last position as an add button.
 * Tapping a member tile removes that entry from items and refreshes the whole list. Tapping the
 * last tile calls the OnMemberAddListener set through setMemberAddListener, if one is set. The
 * backing collection therefore needs one placeholder entry at the end to occupy the add position.
 */
package cn.fenletro.hrbp.feature.meeting.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class MeetingSelectedAdapter extends LsBaseRecyclerViewAdapter<ContactList.Contact>{
    public MeetingSelectedAdapter(RecyclerView view, Collection<ContactList.Contact> data) {
        super(view, data);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ContactList.Contact contact, final int position, boolean b) {
        // The last item acts as the "add member" button
        final boolean addItem = position == getItemCount() - 1;

        CircleTextImageView icon = (CircleTextImageView) holder.getView(R.id.ctiv_icon);
        // The avatar is loaded for the last entry too, then hidden right after when that entry is
        // the add tile.
        icon.showContactAvatar(contact.getId(),contact.getAvatar_img(),contact.getName());

        icon.setVisibility(addItem?View.GONE:View.VISIBLE);

        // The add tile shows the fixed label "添加" in place of a contact name.
        holder.setText(R.id.tv_name,addItem?"添加":contact.getName());
        holder.getView(R.id.iv_add).setVisibility(addItem?View.VISIBLE:View.GONE);
        // The click handler keeps addItem and position as they were when this row was bound.
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            if  (addItem){
                if  (memberAddListener!= null){
                    memberAddListener.onMemberAdd();
                }
            } else {
                // After a removal, notifyDataSetChanged rebinds every row, so each handler gets
                // its new position and the new last row becomes the add tile.
                items.remove(position);
                notifyDataSetChanged();
            }
            }
        });
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.item_meeting_create;
    }

    /**
     * Stays null until setMemberAddListener is called; taps on the add tile then do nothing.
     */
    private OnMemberAddListener memberAddListener;

    public void setMemberAddListener(OnMemberAddListener memberAddListener) {
        this.memberAddListener = memberAddListener;
    }

    public interface OnMemberAddListener{
        void onMemberAdd();
    }
}
