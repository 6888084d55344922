/*
 * Draws a bar chart as RecyclerView rows. An item of type 0 gets a visible bar whose height share
 * comes from its ratio. Any other type keeps its slot but stays invisible. Selection lives in each
 * item's selected flag: selectItem or selectByDateStart moves the flag, redraws all rows and
 * reports the choice to the OnBarClickListener.
 */
package cn.fenletro.hrbp.feature.fieldwork.support;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.BarList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * 统计 - 柱状图绘制adapter
 */
public class FieldWorkBarAdapter extends LsBaseRecyclerViewAdapter<BarList.BarItem> {
    /**
     * Fill color for unselected bars; a selected bar is painted white instead.
     */
    private int barColor = Color.parseColor("#1B98EE");
    /**
     * Row width in pixels, truncated to int when applied. It stays 0 until set, which gives
     * zero-width rows, and changing it only affects rows bound afterwards.
     */
    private float barWidth;

    private OnBarClickListener barClickListener;

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_statistical_bar;
    }

    public FieldWorkBarAdapter(RecyclerView recyclerView, Collection<BarList.BarItem> datas) {
        super(recyclerView, datas);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setBarClickListener(OnBarClickListener barClickListener) {
        this.barClickListener = barClickListener;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final BarList.BarItem item, int position, boolean isScrolling) {
        int type = item.getType();
        View view = holder.getView(R.id.ll_bg);
        LinearLayout.LayoutParams bgParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        bgParams.width = (int) barWidth;
        view.setLayoutParams(bgParams);
        view.setVisibility(type == 0 ? View.VISIBLE : View.INVISIBLE);
        if (type == 0) {
            // The ratio is read as a fraction and scaled to whole percent, so 0.357 becomes 35
            // after truncation.
            int ratio = (int) (item.getRadio() * 100.0);
            View view_line = holder.getView(R.id.v_line);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_line.getLayoutParams();
            // The empty line above and the bar below split the column by weight, so a ratio of 35
            // gives weights 65 and 35 and the bar fills 35% of the height.
            params.weight = (100 - ratio);
            view_line.setLayoutParams(params);
            View view_item = holder.getView(R.id.v_item);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view_item.getLayoutParams();
            // The bar itself is half the row width.
            params2.width = (int) (barWidth / 2);
            params2.weight = ratio;
            view_item.setLayoutParams(params2);
            view_item.setBackgroundColor(item.isSelected() ? Color.WHITE : barColor);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            // Hidden rows drop any listener left over from a recycled view.
            view.setOnClickListener(null);
        }
    }

    /**
     * Does nothing for items whose type is not 0. Otherwise it clears the first selected item it
     * finds, marks this one, rebinds every row and only then notifies the listener.
     */
    public void selectItem(int position) {
        BarList.BarItem item = items.get(position);
        int type = item.getType();
        if (type == 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    items.get(i).setSelected(false);
                    break;
                }
            }
            items.get(position).setSelected(true);
            notifyDataSetChanged();
            if (barClickListener != null) {
                barClickListener.onBarClick(position, item);
            }
        }
    }

    /**
     * Picks the first item whose dateStart equals the argument. It returns false for null or empty
     * input or no match, and true on any match, even when that item's type makes selectItem change
     * nothing.
     */
    public boolean selectByDateStart(String dateStart) {
        if (TextUtils.isEmpty(dateStart)) {
            return false;
        }
        int newSelect = -1;
        for (int i = 0; i < items.size(); i++) {
            if (dateStart.equals(items.get(i).getDateStart())) {
                newSelect = i;
                break;
            }
        }
        if (newSelect >= 0) {
            selectItem(newSelect);
            return true;
        }
        return false;
    }

    public interface OnBarClickListener {
        void onBarClick(int position, BarList.BarItem item);
    }
}
