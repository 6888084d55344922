/*
 * Binds checked items into a RecyclerView through LsBaseRecyclerViewAdapter and picks one of two
 * row layouts by item type. getItemViewType maps type 7 to view type 1 and every other type to 0,
 * and getLayoutId turns that into a layout. convert then fills whichever layout was inflated, so
 * its type test must match the one in getItemViewType or it would look up views the row lacks.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.CheckedList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class CheckedListAdapter extends LsBaseRecyclerViewAdapter<CheckedList.Checked> {
    public CheckedListAdapter(RecyclerView rv, Collection<CheckedList.Checked> list) {
        super(rv, list);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final CheckedList.Checked checked, int position,
                                boolean hidePageStartView) {
        // Only position 0 shows the top divider. Setting the visibility on every bind also resets
        // recycled rows.
        holder.getView(R.id.v_divider_top).setVisibility(position==0? View.VISIBLE: View.GONE);

        ((CircleTextImageView)(holder.getView(R.id.ctiv_icon))).setAvatar(checked.getAvatar(), checked.getName());
        holder.setText(R.id.tv_title, checked.getTitle());
        // created_at_unix is shown through DateUtils.formatRelativeDay rather than as a raw value.
        holder.setText(R.id.tv_time, DateUtils.formatRelativeDay(checked.getCreated_at_unix()));
        // Salary rows fill three salary fields, two with prefixed labels; for example, num 12
        // shows as "发薪人数：12". Other types show only status_name in tv_result.
        if (checked.getType() == 7) {
            holder.setText(R.id.tv_salary_title, checked.getSalary_title());
            holder.setText(R.id.tv_num, "发薪人数：" + checked.getNum());
            holder.setText(R.id.tv_wages_total, "应发工资总额（元）：" + checked.getShould_wages_total());
        } else {
            holder.setText(R.id.tv_result, checked.getStatus_name());
        }
    }

    // type 7 items get their own layout
    @Override
    public int getItemViewType(int position) {
        CheckedList.Checked checked = getItems().get(position);
        // Must stay in step with getLayoutId, where 1 picks the salary layout and 0 the
        // attendance one.
        return checked.getType() == 7 ? 1 : 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Any view type other than 1, not just 0, falls back to the attendance layout.
        return viewType == 1 ? R.layout.item_checked_list : R.layout.item_attendance_approvaled;
    }
}
