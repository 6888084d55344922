/*
 * Binds salary detail lines into a list. The adapter masks amounts until setMoneyVisibility is
 * given a value other than "invisible". Type 1 rows get heading styling, with an unindented dash
 * line and a larger, bold number. Type 2 rows get an indented, smaller style. The background area
 * is shown only for type 1 rows whose isShow is true, and only while highlighting is enabled.
 */
package cn.fenletro.hrbp.expect.message.support;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.SalaryDetail;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SalaryDetailListAdapter extends LsBaseListAdapter<SalaryDetail> {

    /**
     * When set to false through setHighlightEnabled, the background area is hidden on every row.
     */
    private boolean highlightEnabled = true;
    /**
     * Starts as "invisible", so amounts show as "****" until a caller sets another value.
     */
    private String moneyVisibility = "invisible";

    Resources resources = AppContext.getInstance().getResources();

    public SalaryDetailListAdapter(AbsListView view, Collection<SalaryDetail> data, int layoutId) {
        super(view, data, layoutId);
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setMoneyVisibility(String moneyVisibility) {
        this.moneyVisibility = moneyVisibility;
    }

    @Override
    public void bindItem(AdapterHolder holder, SalaryDetail bean, boolean isChecked, int position) {
        View v_dash_line = holder.getView(R.id.v_dash_line);
        // The dash line is hidden only on the last row.
        v_dash_line.setVisibility(position == getCount()-1 ? View.GONE : View.VISIBLE);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_number = (TextView) holder.getView(R.id.tv_number);

        tv_title.setText(bean.getTitle());
        // The string is compared with equals, so any value other than "invisible", including null,
        // shows the real amount.
        tv_number.setText("invisible".equals(moneyVisibility) ? "****" : bean.getMoney());

        switch (bean.getType()) {
            // Every style that type 1 sets is also set by type 2, so a reused view switching
            // between the two types gets fully restyled.
            case 1:
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v_dash_line.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                v_dash_line.setLayoutParams(params);
                tv_title.setTextColor(resources.getColor(R.color.color_14));
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_30px));
                tv_title.setPadding(0, 0, 0, 0);
                tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_34px));
                tv_number.getPaint().setFakeBoldText(true);
                break;
            // Type 2 indents the dash line by space_60px and the title by space_24px, and turns
            // bold off.
            case 2:
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) v_dash_line.getLayoutParams();
                params1.setMargins(resources.getDimensionPixelSize(R.dimen.space_60px), 0, 0, 0);
                v_dash_line.setLayoutParams(params1);
                tv_title.setTextColor(resources.getColor(R.color.color_6));
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_28px));
                tv_title.setPadding(resources.getDimensionPixelSize(R.dimen.space_24px), 0, 0, 0);
                tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_28px));
                tv_number.getPaint().setFakeBoldText(false);
                break;
        }

        // Visible only when highlighting is on, the type is 1 and isShow is true; for example, a
        // type 2 row is always hidden, as is a type 1 row with isShow false.
        holder.getView(R.id.ll_bg).setVisibility(highlightEnabled && (bean.getType() != 1 || !bean.isShow()) ? View.GONE : View.VISIBLE);
    }
}
