/*
 * Shows department attendance counts in a list where each row has a coloured title badge and a
 * count. Binding measures each count's text and keeps the widest seen in maxNumWidth.
 * computeColumnWidth turns that width into columnWidth, and enableFixedWidths makes a rebind apply
 * both widths to every row. The order is bind, then compute, then enable, because columnWidth
 * stays 0 until computeColumnWidth runs.
 */
package cn.fenletro.hrbp.feature.query.support;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.query.DepartmentAttendance;
import cn.fenletro.hrbp.ui.base.LsBaseAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.widget.AdapterHolder;

public class QueryAttendanceDepartmentAdapter extends LsBaseAdapter<DepartmentAttendance.DepartmentItem> {

    private double columnWidth;
    private int maxNumWidth;
    private boolean widthsFixed;

    public QueryAttendanceDepartmentAdapter(AbsListView view, Collection<DepartmentAttendance.DepartmentItem> data,
            int layoutId) {
        super(view, data, layoutId);
    }

    @Override
    public void a(AdapterHolder adapterHolder, DepartmentAttendance.DepartmentItem item, boolean b) {

    }

    @Override
    public void bindItem(AdapterHolder adapterHolder, DepartmentAttendance.DepartmentItem item, boolean b, int i) {

        TextView tvNum =  adapterHolder.getView(R.id.tv_num);
        tvNum.setText(item.getValue() + "人");
        // Measured with tv_num's own paint, so the width matches the text size that view draws
        // with.
        float textWidth1 = tvNum.getPaint().measureText(item.getValue() + "人");

        TextView tvColor =  adapterHolder.getView(R.id.tv_color);
        GradientDrawable drawable = ((GradientDrawable)tvColor.getBackground());
        // A zero or negative count gets a neutral grey badge with dark text instead of the item's
        // own colour.
        if (item.getValue() > 0) {
            drawable.setColor(item.getColor());
            tvColor.setTextColor(Color.WHITE);
        } else {
            drawable.setColor(Color.parseColor("#F2F2F2"));
            tvColor.setTextColor(Color.parseColor("#0a0a0a"));
        }
        tvColor.setText(item.getTitle());

        // Alternate rows lean left and right
        LinearLayout llBg =  adapterHolder.getView(R.id.ll_bg);
        if (i % 2 == 0) {
            llBg.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            llBg.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        if (maxNumWidth < textWidth1) {
            // The float width is truncated, so a measured 60.7 is kept as 60.
            maxNumWidth = (int) textWidth1;
        }
        if (widthsFixed) {
            tvNum.getLayoutParams().width = maxNumWidth;
            tvColor.getLayoutParams().width = (int) columnWidth;
        }


    }

    public void enableFixedWidths() {
        widthsFixed = true;
        notifyDataSetChanged();
    }

    public int computeColumnWidth() {
        AppContext app = AppContext.getInstance();
        // Three columns across the screen, minus the outer padding
        int width = DensityUtils.b(app) - DensityUtils.a(app, 30);
        // Worked case, assuming the first subtraction leaves 990: itemWidth is 330. With
        // maxNumWidth at 60 and a second margin term of 15, columnWidth becomes 255 and 110 is
        // returned.
        double itemWidth = width / 3f;
        columnWidth = itemWidth - maxNumWidth - DensityUtils.a(app, 5);
        return (int) (itemWidth / 3);
    }
}
