/*
 * Binds each copy-list record into an item_attendance_copy row with the avatar, a "name的title"
 * heading, the creation time as a relative day and a result line; these rows have no buttons or
 * listener.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.CopyList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.StringUtils;

public class AttendanceCopyAdapter extends LsBaseRecyclerViewAdapter<CopyList.Copy> {

    public AttendanceCopyAdapter(RecyclerView recyclerView, Collection<CopyList.Copy> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_attendance_copy;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, CopyList.Copy item, int position, boolean isScrolling) {

        // Only the first row shows the top divider; both states are set because a recycled row may
        // still carry the other one.
        holder.getView(R.id.v_divider_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        CircleTextImageView ctiv = (CircleTextImageView) holder.getView(R.id.ctiv_icon);
        ctiv.setAvatarAndName(item.getAvatar_img(), item.getName());

        holder.setText(R.id.tv_title, item.getName() + "的" + item.getTitle());

        holder.setText(R.id.tv_time, DateUtils.formatRelativeDay(item.getCreated_at_unix()));

        // When StringUtils.a returns true for vacate_result_name, the status name is shown alone;
        // otherwise the result name is added in full-width parentheses, so status "X" with result
        // "Y" reads "X（Y）".
        String result = item.getStatus_name();
        result = StringUtils.a(item.getVacate_result_name())
                ? result
                : result + "（" + item.getVacate_result_name() + "）";
        holder.setText(R.id.tv_result, result);
    }

}
