/*
 * Binds one attendance record per list row. Each row gets the avatar, the name and the start and
 * end dates, then a content line whose wording depends on the mode string fixed at construction.
 * The mode picks holiday type with days, business-trip place with days, outing place with card
 * status, or overtime length. Any other mode writes no content text.
 */
package cn.fenletro.hrbp.feature.query.support;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.query.AttendanceList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class AttendanceComplexityAdapter extends LsBaseListAdapter<AttendanceList.AttendanceItem> {

    /**
     * Chosen once per adapter and switched on in every bind. It must not be null, because a switch
     * on a null String throws NullPointerException.
     */
    private String mode;

    public AttendanceComplexityAdapter(AbsListView view, Collection<AttendanceList.AttendanceItem> data,
            int layoutId, String mode) {
        super(view, data, layoutId);
        this.mode = mode;
    }

    @Override
    public void bindItem(AdapterHolder adapterHolder, AttendanceList.AttendanceItem item, boolean b, int i) {
        CircleTextImageView avatarValue =  adapterHolder.getView(R.id.iv_icon);
        avatarValue.setAvatar(item.getAvatar(),item.getEmployee_name());
        adapterHolder.setText(R.id.tv_name,item.getEmployee_name());
        adapterHolder.setText(R.id.tv_time,item.getDate_start()+"  至  "+item.getDate_end());
        switch (mode){
            case "holiday":
                adapterHolder.setText(R.id.tv_content,item.getHoliday_type() + "  "+item.getCost_days());
                break;
            case "business":
                adapterHolder.setText(R.id.tv_content,"出差地点："+item.getPlace() + "  （"+item.getCost_days()+"）");
                break;
            case "out":
                adapterHolder.setText(R.id.tv_content, "外出地点："+item.getPlace()
                        + "  （" + item.getCard_status() + "）");
                break;
            case "ot":
                adapterHolder.setText(R.id.tv_content,"加班时长"+"  （"+item.getOverwork_time()+"）");
                break;
            default:
                break;
        }
    }


}
