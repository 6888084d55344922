/*
 * Binds meeting entries to item_meeting_list rows, grouped by day. Each row shows its date,
 * weekday, title, time span, room and person, and a status label, icon and background chosen by
 * status code. A row hides its date header and divider when the item above it has the same date.
 * This check reads the previous entry in the base adapter's items list, so the list must stay in
 * display order.
 */
package cn.fenletro.hrbp.feature.meeting.support;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.meeting.MeetingList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class MeetingListAdapter extends LsBaseRecyclerViewAdapter<MeetingList.MeetingItem> {


    public MeetingListAdapter(RecyclerView view, Collection<MeetingList.MeetingItem> data) {
        super(view, data);
    }


    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, MeetingList.MeetingItem meetingItem, int position, boolean b) {
        String date = meetingItem.getDate();
        // A date longer than five characters loses its first five, so a "yyyy-MM-dd" value shows
        // as "MM-dd"; null, empty or short values are shown as they are.
        holder.setText(R.id.tv_date,!TextUtils.isEmpty(date) && date.length() > 5?date.substring(5):date);
        holder.setText(R.id.tv_week, meetingItem.getWeek());
        holder.setText(R.id.tv_meting_name, meetingItem.getTitle());
        // Start and end are joined with a hyphen even when one of them is null, which prints as
        // "null".
        holder.setText(R.id.tv_time, meetingItem.getStart_at() + "-" + meetingItem.getEnd_at());
        holder.setText(R.id.tv_location, meetingItem.getRoom_name());
        holder.setText(R.id.tv_people, meetingItem.getEmployee_name());

        TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
        // Only codes 1 (not started), 2 (in progress) and 3 (finished) set the label, colour, icon
        // and background; any other code sets none of them here.
        switch (meetingItem.getStatus()){
            case 1:
                tvStatus.setText("未开始");
                tvStatus.setTextColor(Color.parseColor("#0A8CE6"));
                holder.setImageResource2(R.id.iv_status, R.mipmap.icon_meeting_no);
                holder.getView(R.id.ll_bg).setBackgroundResource(R.drawable.bg_meeting_no);
                break;
            case 2:
                tvStatus.setText("进行中");
                tvStatus.setTextColor(Color.parseColor("#F5A623"));
                holder.setImageResource2(R.id.iv_status, R.mipmap.icon_meeting_on);
                holder.getView(R.id.ll_bg).setBackgroundResource(R.drawable.bg_meeting_on);
                break;
            case 3:
                tvStatus.setText("已结束");
                tvStatus.setTextColor(Color.parseColor("#DDDDDD"));
                holder.setImageResource2(R.id.iv_status, R.mipmap.icon_meeting_finish);
                holder.getView(R.id.ll_bg).setBackgroundResource(R.drawable.bg_meeting_finish);
                break;
        }

        // Rows are reused, so the header views are first made visible again before the same-date
        // check below may hide them.
        holder.getView(R.id.ll_divider).setVisibility(View.VISIBLE);
        holder.getView(R.id.tv_date).setVisibility(View.VISIBLE);
        holder.getView(R.id.tv_week).setVisibility(View.VISIBLE);
        String date1 = meetingItem.getDate();

        // Items on the same day as the previous one share its date header
        if  (position > 0 && !TextUtils.isEmpty(date1)){
            String last = items.get(position - 1).getDate();
            boolean b1 = date1.equals(last);
            holder.getView(R.id.ll_divider).setVisibility(b1?View.GONE:View.VISIBLE);
            holder.getView(R.id.tv_date).setVisibility(b1?View.GONE:View.VISIBLE);
            holder.getView(R.id.tv_week).setVisibility(b1?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.item_meeting_list;
    }
}
