/*
 * Binds each meeting participant to a row of item_meeting_create, showing their avatar and name in
 * a circular avatar view and a name label.
 */
package cn.fenletro.hrbp.feature.meeting.support;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class MeetingJoinsAdapter extends LsBaseRecyclerViewAdapter<ContactList.Contact>{
    public MeetingJoinsAdapter(RecyclerView view, Collection<ContactList.Contact> data) {
        super(view, data);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ContactList.Contact contact, int position, boolean b) {
        // The layout must give ctiv_icon as a CircleTextImageView or this cast fails; showAvatar
        // gets the name as well as the image so it has text to show with the picture.
        CircleTextImageView icon = (CircleTextImageView) holder.getView(R.id.ctiv_icon);
        icon.showAvatar(contact.getAvatar_img(),contact.getName());
        holder.setText(R.id.tv_name,contact.getName());
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.item_meeting_create;
    }
}
