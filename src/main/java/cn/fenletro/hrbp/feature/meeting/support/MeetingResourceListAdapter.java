/*
 * Binds selectable meeting resources to item_meeting_select rows, showing name, location and
 * capacity. The ll_pro marker appears only for resources flagged as project resources.
 */
package cn.fenletro.hrbp.feature.meeting.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.meeting.ResourceItem;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class MeetingResourceListAdapter extends LsBaseRecyclerViewAdapter<ResourceItem>{
    public MeetingResourceListAdapter(RecyclerView view, Collection<ResourceItem> data) {
        super(view, data);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ResourceItem resourceItem, int position, boolean b) {
        holder.setText(R.id.tv_name,resourceItem.getName());
        holder.setText(R.id.tv_location,resourceItem.getLocate());
        // Capacity is an int, so it is turned into a String to be shown as text.
        holder.setText(R.id.tv_number,String.valueOf(resourceItem.getCapacity()));
        // GONE rather than INVISIBLE, so the row collapses the marker's space for non-project
        // resources.
        holder.getView(R.id.ll_pro).setVisibility(resourceItem.isProject()?View.VISIBLE:View.GONE);

    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.item_meeting_select;
    }
}
