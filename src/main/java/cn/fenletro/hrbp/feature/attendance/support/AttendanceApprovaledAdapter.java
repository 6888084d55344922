/*
 * Binds each item the user has already approved to a RecyclerView row, showing an avatar,
 * "name的title", a relative creation day and the status name. It has no click handling.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.ApprovaledList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class AttendanceApprovaledAdapter extends LsBaseRecyclerViewAdapter<ApprovaledList.Approvaled> {
    public AttendanceApprovaledAdapter(RecyclerView view, Collection<ApprovaledList.Approvaled> datas) {
        super(view, datas);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_attendance_approvaled;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ApprovaledList.Approvaled approvaled, int position, boolean isScrolling) {
        // Only the first row shows the top divider; the rest have it removed from the layout.
        holder.getView(R.id.v_divider_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        CircleTextImageView ctivIcon = (CircleTextImageView) holder.getView(R.id.ctiv_icon);
        ctivIcon.setIconUrl(approvaled.getAvatar_img(), approvaled.getName());
        holder.setText(R.id.tv_title, approvaled.getName() + "的" + approvaled.getTitle());
        holder.setText(R.id.tv_time, DateUtils.formatRelativeDay(approvaled.getCreated_at_unix()));
        holder.setText(R.id.tv_result, approvaled.getStatus_name());
    }
}
