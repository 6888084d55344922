/*
 * Fills each meeting row with its time span and title, and picks the text color and status icon
 * from the meeting's status. Both colors are read from resources once, in the constructor.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.content.res.Resources;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.manager.PanelMeeting;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ScheduleMeetingAdapter extends LsBaseListAdapter<PanelMeeting> {

    private int pendingColor;
    private int finishedColor;

    public ScheduleMeetingAdapter(AbsListView listView, Collection<PanelMeeting> datas, int layoutId) {
        super(listView, datas, layoutId);
        Resources res = AppContext.getInstance().getResources();
        finishedColor = res.getColor(R.color.color_16);
        pendingColor = res.getColor(R.color.color_14);
    }

    @Override
    public void a(AdapterHolder holder, PanelMeeting item, boolean isScrolling, int posion) {
        TextView meetingText = (TextView) holder.a(R.id.tv_name);
        // e.g. start 09:00, end 10:00 and title Weekly give "09:00-10:00    Weekly", with four
        // spaces before the title.
        meetingText.setText(item.getStartAt() + "-" + item.getEndAt() + "    " + item.getTitle());
        ImageView meetingIcon = (ImageView) holder.a(R.id.iv_status);
        // Statuses 1 and 2 share the pending color and differ only by icon; 3 uses the finished
        // color. Any other value sets nothing, so a reused row keeps the color and icon it had
        // before.
        switch (item.getStatus()){
            case 1:
                meetingText.setTextColor(pendingColor);
                meetingIcon.setImageResource(R.mipmap.icon_meeting_no);
                break;
            case 2:
                meetingText.setTextColor(pendingColor);
                meetingIcon.setImageResource(R.mipmap.icon_meeting_on);
                break;
            case 3:
                meetingIcon.setImageResource(R.mipmap.icon_meeting_finish);
                meetingText.setTextColor(finishedColor);
                break;
        }
    }
}
