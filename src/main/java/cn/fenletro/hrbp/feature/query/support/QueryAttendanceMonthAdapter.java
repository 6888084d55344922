/*
 * Binds month attendance entries as rows with an optional rounded coloured background, a small
 * square colour marker, a title and a number. Each bind keeps the widest number text in
 * maxNumWidth. A caller reads that value through getMaxNumWidth and hands a chosen width back
 * through setNumWidth, which turns on fixed widths and rebinds every row.
 */
package cn.fenletro.hrbp.feature.query.support;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.query.MonthItemList;
import cn.fenletro.hrbp.ui.base.LsBaseAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.widget.AdapterHolder;

public class QueryAttendanceMonthAdapter extends LsBaseAdapter<MonthItemList.MonthItem> {

    private int numWidth;
    private int maxNumWidth;
    private boolean widthsFixed;

    public QueryAttendanceMonthAdapter(AbsListView view, Collection<MonthItemList.MonthItem> data,
            int layoutId) {
        super(view, data, layoutId);
    }

    @Override
    public void a(AdapterHolder adapterHolder, MonthItemList.MonthItem valueObj, boolean b) {
        int screenWidth = DensityUtils.b(AppContext.getInstance());
        LinearLayout llBg =  adapterHolder.getView(R.id.ll_bg);
        if (valueObj.isShowbg()) {
            // The resource is set again before the cast because the else branch swaps a reused
            // row's background for a plain colour drawable, and that drawable could not be cast to
            // GradientDrawable.
            llBg.setBackgroundResource(R.drawable.btn_blue_round);
            ((GradientDrawable) llBg.getBackground()).setColor(Color.parseColor(valueObj.getColorbg()));
        } else {
            llBg.setBackgroundColor(0x00000000);
        }

        TextView tvColor =  adapterHolder.getView(R.id.tv_color);
        ((GradientDrawable) tvColor.getBackground()).setColor(valueObj.getColor());
        // The marker side is one thirty-fifth of screenWidth; for example, 1080 gives 30 after
        // truncation.
        tvColor.getLayoutParams().width = (int) (screenWidth / 35d);
        tvColor.getLayoutParams().height = (int) (screenWidth / 35d);

        adapterHolder.setText(R.id.tv_title, valueObj.getTitle());


        TextView tvNum =  adapterHolder.getView(R.id.tv_num);
        tvNum.setText(valueObj.getValue());
        float textWidth = tvNum.getPaint().measureText(valueObj.getValue());
        if (maxNumWidth < textWidth) {
            maxNumWidth = (int) textWidth;
        }
        if (widthsFixed) {
            tvNum.getLayoutParams().width = numWidth;
        }
    }

    /**
     * Also marks widths as fixed and rebinds, so every row from then on gets this tv_num width.
     */
    public void setNumWidth(int num) {
        numWidth = num;
        widthsFixed = true;
        notifyDataSetChanged();
    }

    public int getMaxNumWidth() {
        return maxNumWidth;
    }
}
