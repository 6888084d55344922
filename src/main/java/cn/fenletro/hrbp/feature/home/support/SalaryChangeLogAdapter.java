/*
 * Shows change-log entries, and each row holds a nested list of log lines. The override `a` puts
 * the avatar and name into the CircleTextImageView at ctiv_icon. It passes a name-and-organize
 * line and the reason to holder.a. It then gives the row's NoScrollListView a fresh LogListAdapter
 * over item.getList(), with one item_salary_log_list row per string.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.ChangeLog;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.NoScrollListView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class SalaryChangeLogAdapter extends LsBaseListAdapter<ChangeLog> {
    public SalaryChangeLogAdapter(AbsListView target, Collection<ChangeLog> list, int itemLayoutId) {
        super(target, list, itemLayoutId);
    }

    @Override
    public void a(AdapterHolder holder, ChangeLog item, boolean recycler, int position) {
        ((CircleTextImageView) holder.a(R.id.ctiv_icon)).setAvatar(item.getAvatar(), item.getName());
        // Name and organize are joined by eight spaces, so name "A" and organize "B" give "A
        // B".
        holder.a(R.id.tv_name_organize, item.getName() + "        " + item.getOrganize());
        holder.a(R.id.tv_reason, item.getReason());

        NoScrollListView nslv = (NoScrollListView) holder.a(R.id.nsv_logs);
        // A new inner adapter is built on every call. Setting it on the list view replaces
        // whatever log list a recycled row held before.
        LogListAdapter adapter = new LogListAdapter(nslv, item.getList(), R.layout.item_salary_log_list);
        nslv.setAdapter(adapter);
    }

    class LogListAdapter extends KJAdapter<String> {
        public LogListAdapter(AbsListView target, Collection<String> list, int itemLayoutId) {
            super(target, list, itemLayoutId);
        }

        @Override
        public void a(AdapterHolder holder, String item, boolean recycler) {
            // Each log string is passed with R.id.tv_log to holder.a.
            holder.a(R.id.tv_log, item);
        }
    }
}
