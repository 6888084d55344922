/*
 * Shows overview panels in a ListView with two row kinds. An item typed "total" gets a number and
 * unit row from its own layout; every other item gets the inherited item layout, filled by
 * convert. convert maps each type key to a title and controls the arrow. For the per-person
 * averages, the arrow depends on the mode set through setMode.
 */
package cn.fenletro.hrbp.feature.fieldwork.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.PanelInfo;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 统计概览adapter
 */
public class FieldWorkStatisticalAdapter extends LsBaseListAdapter<PanelInfo.PanelItem> {
    /**
     * Only 0 is tested: in mode 0 the average rows show the arrow just when isGoDown is true; any
     * other mode leaves it visible.
     */
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public FieldWorkStatisticalAdapter(AbsListView mListView, Collection<PanelInfo.PanelItem> mDatas, int itemLayoutId) {
        super(mListView, mDatas, itemLayoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PanelInfo.PanelItem item = getItem(position);
        // The view type keeps the two kinds apart, so ListView never hands a total row's view to
        // an item row or the reverse.
        switch (getItemViewType(position)) {
            case 0:
                HeadViewHolder holder = new HeadViewHolder();
                // A fresh view stores its TextViews in a HeadViewHolder tag; a recycled one reuses
                // that tag, so findViewById runs once per view.
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_statistical_total, null);
                    holder.value = (TextView) convertView.findViewById(R.id.tv_total);
                    holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
                    convertView.setTag(holder);
                } else {
                    holder = (HeadViewHolder) convertView.getTag();
                }

                holder.value.setText(item.getNum());
                holder.unit.setText(item.getUnit());
                break;
            case 1:
                // Item rows use the itemLayoutId and isScrolling fields inherited from the base
                // adapter.
                AdapterHolder adapterHolder = AdapterHolder.a(convertView, parent, itemLayoutId, position);
                convert(adapterHolder, getItem(position), isScrolling, position);
                return adapterHolder.b();
        }

        return convertView;
    }

    @Override
    public void convert(AdapterHolder holder, PanelInfo.PanelItem item, boolean isScrolling, int position) {
        View arrowView = holder.a(R.id.iv_arrow);
        // The arrow is reset to visible first, so a recycled row that had it hidden starts clean;
        // showArrow may then hide it for the average types.
        arrowView.setVisibility(View.VISIBLE);
        // Type keys map to an index and the index to a title; an unknown key keeps -1 and yields
        // an empty title.
        int title = -1;
        switch (item.getType()) {
            case "new_customer":
                title = 0;
                break;
            case "out_days":
                title = 1;
                break;
            case "ave_total":
                title = 2;
                showArrow(holder, item);
                break;
            case "ave_new":
                title = 3;
                showArrow(holder, item);
                break;
            case "employee_count":
                title = 4;
                break;
            case "ave_out_day":
                title = 5;
                showArrow(holder, item);
                break;
        }
        String titleString = "";
        switch (title) {
            case 0:
                titleString = "拜访新客户数";
                break;
            case 1:
                titleString = "外勤天数";
                break;
            case 2:
                titleString = "人均拜访次数";
                break;
            case 3:
                titleString = "人均拜访新客户数";
                break;
            case 4:
                titleString = "外勤人数";
                break;
            case 5:
                titleString = "人均外勤天数";
                break;
        }
        holder.a(R.id.tv_title, titleString);
        holder.a(R.id.tv_num, item.getNum() + item.getUnit());
    }

    private void showArrow(AdapterHolder holder, PanelInfo.PanelItem item) {
        if (mode == 0) {
            holder.a(R.id.iv_arrow).setVisibility(item.isGoDown() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns only 0 or 1, matching the count of 2 from getViewTypeCount.
        return "total".equals(getItem(position).getType()) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    static class HeadViewHolder {
        TextView value;
        TextView unit;
    }
}
