/*
 * Draws one step of an approval route as a vertical timeline row in a list. The connector lines
 * are hidden at the first and last positions, so the chain starts and ends cleanly. The route type
 * chooses between a plain name, for role, job or org steps, and an avatar with name, title and
 * result, for a named employee. The step status picks the icon and status colour.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.AttendanceDetail;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class AttendanceApprovalRouteAdapter extends LsBaseListAdapter<AttendanceDetail.AttendanceRoute> {

    /**
     * Passed in by the constructor; nothing in this class reads it.
     */
    private Activity activity;

    public AttendanceApprovalRouteAdapter(Activity activity, AbsListView view, Collection<AttendanceDetail.AttendanceRoute> datas, int layoutId) {
        super(view, datas, layoutId);
        this.activity = activity;
    }

    @Override
    public void convert(AdapterHolder holder, AttendanceDetail.AttendanceRoute attendanceRoutes, boolean isScrolling, int pos) {
        // Both top connectors are made invisible rather than gone on the first row, so the layout
        // keeps its space.
        holder.a(R.id.icon_top_line1).setVisibility(pos == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.a(R.id.icon_top_line2).setVisibility(pos == 0 ? View.INVISIBLE : View.VISIBLE);
        // getCount is the list size, so only the last step loses its bottom connector.
        holder.a(R.id.icon_bottom_line).setVisibility(pos == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        CircleTextImageView ctivIcon = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        // Everything that depends on type is cleared or hidden first, because list rows are
        // reused; a type matching no case leaves the row with only status and time.
        ctivIcon.setVisibility(View.GONE);
        holder.a(R.id.tv_route_name, "");
        holder.a(R.id.tv_route_title, "");
        holder.a(R.id.tv_route_result, "");
        TextView tvPerson = (TextView) holder.a(R.id.tv_person);
        tvPerson.setVisibility(View.GONE);
        switch (attendanceRoutes.getType()) {
            case "roleid":
            case "jobid":
            case "org":
                tvPerson.setVisibility(View.VISIBLE);
                tvPerson.setText(attendanceRoutes.getName());
                break;
            case "empid":
                ctivIcon.setVisibility(View.VISIBLE);
                ctivIcon.setIconUrl(attendanceRoutes.getAvatar(), attendanceRoutes.getUname());
                holder.a(R.id.tv_route_name, attendanceRoutes.getUname());
                holder.a(R.id.tv_route_title, "（" + attendanceRoutes.getName() + "）");
                holder.a(R.id.tv_route_result, UserManager.getResultName(attendanceRoutes.getStatus()));
                break;
        }
        TextView result = (TextView) holder.a(R.id.tv_route_status);
        // Status 2 and 1 each get their own icon and colour; any other status, including 0, gets
        // the future icon and a grey text.
        if (attendanceRoutes.getStatus() == 2) {
            holder.a(R.id.iv_route_icon, R.mipmap.icon_approval_past);
            result.setTextColor(Color.parseColor("#00c15c"));
        } else if (attendanceRoutes.getStatus() == 1) {
            holder.a(R.id.iv_route_icon, R.mipmap.icon_common_way);
            result.setTextColor(Color.parseColor("#ff6600"));
        } else {
            holder.a(R.id.iv_route_icon, R.mipmap.icon_approval_future);
            result.setTextColor(Color.parseColor("#838383"));
        }
        holder.a(R.id.tv_route_time, attendanceRoutes.getDate_check());
        // The status text goes into the same view whose colour was set above.
        holder.a(R.id.tv_route_status, UserManager.getStatusName(attendanceRoutes.getStatus()));
    }
}
