/*
 * Binds month attendance entries as coloured rows showing title plus value. It also records the
 * widest title text measured so far, so a caller can size other views after the rows are bound.
 */
package cn.fenletro.hrbp.feature.query.support;

import android.graphics.drawable.GradientDrawable;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.query.MonthItemList;
import cn.fenletro.hrbp.ui.base.LsBaseAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class QueryAttendanceDetailAdapter extends LsBaseAdapter<MonthItemList.MonthItem> {

    private int maxTitleWidth;

    public QueryAttendanceDetailAdapter(AbsListView view, Collection<MonthItemList.MonthItem> data,
            int layoutId) {
        super(view, data, layoutId);
    }

    @Override
    public void a(AdapterHolder adapterHolder, MonthItemList.MonthItem valueObj, boolean b) {
        LinearLayout llBg =  adapterHolder.getView(R.id.ll_bg);
        ((GradientDrawable) llBg.getBackground()).setColor(valueObj.getColor());

        TextView tvTitle =  adapterHolder.getView(R.id.tv_title);
        String title = valueObj.getTitle() + valueObj.getValue();
        adapterHolder.setText(R.id.tv_title, title);
        float textWidth = tvTitle.getPaint().measureText(title);

        if (maxTitleWidth < textWidth) {
            maxTitleWidth = (int) textWidth;
        }
    }


    /**
     * Reads 0 until at least one row has been bound, and reflects only rows bound so far.
     */
    public int getMaxTitleWidth() {
        return maxTitleWidth;
    }
}
