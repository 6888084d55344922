/*
 * Binds copy-to recipients in a grid and picks the layout from each recipient's type string.
 * Employees show an avatar with their name below. Organisation and job entries hide the avatar and
 * show the name in the title text instead, leaving the name line blank.
 */
package cn.fenletro.hrbp.common.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.AttendanceFlow;
import cn.fenletro.hrbp.ui.base.LsBaseAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 抄送给哪些人
 */
public class GridCopyToAdapter extends LsBaseAdapter<AttendanceFlow.CopyTo> {

    public GridCopyToAdapter(AbsListView view, Collection<AttendanceFlow.CopyTo> collection, int i) {
        super(view, collection, i);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void a(AdapterHolder adapterHolder, AttendanceFlow.CopyTo item, boolean multi) {
        CircleTextImageView view = (CircleTextImageView) adapterHolder.a(R.id.city);
        TextView typeTxt = (TextView) adapterHolder.a(R.id.tv_title);
        TextView name = (TextView) adapterHolder.a(R.id.tv_name);
        // Only "empid", "org" and "jobid" are handled. Any other type changes none of the three
        // views, so they keep whatever the holder last showed.
        switch (item.type) {
            case "empid":
                view.setVisibility(View.VISIBLE);
                // The avatar call takes the employee id along with the avatar and the name.
                view.setAvatar(item.empid, item.avatar, item.name);

                typeTxt.setVisibility(View.GONE);
                name.setText(item.name);
                break;
            case "org":
            case "jobid":
                view.setVisibility(View.GONE);

                typeTxt.setVisibility(View.VISIBLE);
                typeTxt.setText(item.name);

                // Cleared so a holder that last showed an employee does not keep that name.
                name.setText("");
                break;
        }
    }
}
