/*
 * Binds the day entries of the schedule strip to one fixed layout and gives every cell the same
 * width, so that seven cells fill the width left after leftWidth. The selected day is drawn in the
 * app's main color with its border shown. A dot marks days whose hasFeature is true.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.manager.PanelDate;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 日程日期列表，每屏宽度显示七天
 */
public class ScheduleDateAdapter extends LsBaseRecyclerViewAdapter<PanelDate> {
    private int selectedColor;
    private int itemWidth;

    public ScheduleDateAdapter(RecyclerView recyclerView, Collection<PanelDate> datas, float leftWidth) {
        super(recyclerView, datas);
        Context context = AppContext.getInstance();
        selectedColor = context.getResources().getColor(R.color.main_color);
        // The width is computed once: the second DensityUtils result is subtracted from the first,
        // divided by seven and truncated; e.g. 1080 and 120 give 960 / 7 = 137.14, so 137.
        itemWidth = (int) ((DensityUtils.b(context) - DensityUtils.a(context, leftWidth)) / 7.0f);
    }

    @Override
    public int getLayoutId(int itemType) {
        return R.layout.item_panel_date;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final PanelDate item, int position, boolean isScrolling) {
        TextView weekView = (TextView) holder.getView(R.id.tv_week);
        weekView.setText(item.getWeek());
        weekView.setTextColor(item.isSelected() ? selectedColor : item.getColor());
        // INVISIBLE keeps the border's space whether or not a day is selected, while the dot below
        // uses GONE and gives its space up.
        holder.getView(R.id.ctiv_border).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.getView(R.id.ctiv_point).setVisibility(item.hasFeature() ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_day, item.getDay());
        // Set on every bind because holders are reused for other dates.
        holder.getView(R.id.ll_bg).getLayoutParams().width = itemWidth;
    }


}
