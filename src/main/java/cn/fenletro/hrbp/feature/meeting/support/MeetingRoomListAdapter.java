/*
 * Binds meeting room items to list rows for an AbsListView through the LsBaseListAdapter base,
 * filling name, location and capacity. The ll_pro marker is shown only when the item is flagged as
 * a project room.
 */
package cn.fenletro.hrbp.feature.meeting.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.meeting.MeetingTime;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class MeetingRoomListAdapter extends LsBaseListAdapter<MeetingTime.MeetingItem> {


    /**
     * visibleLastIndex goes unchanged to the base adapter, which alone makes use of it.
     */
    public MeetingRoomListAdapter(AbsListView view, Collection<MeetingTime.MeetingItem> data, int visibleLastIndex) {
        super(view, data, visibleLastIndex);
    }

    @Override
    public void bindItem(AdapterHolder holder, MeetingTime.MeetingItem meetingItem, boolean b, int i) {
        holder.setText(R.id.tv_name,meetingItem.getName());
        holder.setText(R.id.tv_location,meetingItem.getLocate());
        // Capacity is converted to a String before being shown.
        holder.setText(R.id.tv_number,String.valueOf(meetingItem.getCapacity()));
        holder.getView(R.id.ll_pro).setVisibility(meetingItem.isProject()?View.VISIBLE:View.GONE);
    }
}
