/*
 * Renders the line items of one salary record inside a nested list, styling type 1 rows as
 * headings and type 2 rows as indented sub-items. Two flags, set by the owner before the list is
 * attached, apply to every row. amountVisibility masks each amount as "****". fold hides every row
 * except type 1 rows marked as shown. The last row hides its dashed separator.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.SalaryDetail;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import com.hyphenate.util.DensityUtil;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SalaryDetailListAdapter extends LsBaseListAdapter<SalaryDetail>{

    /**
     * Starts folded, so a list bound without a call to setFold shows only the shown type 1 rows.
     */
    private boolean fold = true;
    /**
     * Only the exact string "invisible" masks amounts. Any other value, null included, reveals
     * them.
     */
    private String amountVisibility = "invisible";
    /**
     * Resolved once per adapter instance from the application context and used for colors and
     * dimensions.
     */
    Resources resources = AppContext.getInstance().getResources();
    public SalaryDetailListAdapter(AbsListView viewList, Collection<SalaryDetail> listDatas, int resLayoutId) {
        super(viewList, listDatas, resLayoutId);
    }

    public void setFold(boolean fold) {
        this.fold = fold;
    }

    public void setAmountVisibility(String amountVisibility) {
        this.amountVisibility = amountVisibility;
    }

    @Override
    public void convert(AdapterHolder helper, SalaryDetail item, boolean isSelected, int position) {

        View vLigature = helper.a(R.id.v_dash_line);
        LinearLayout llItems = (LinearLayout) helper.a(R.id.ll_item);
        // The last index is getCount() - 1. With 5 items, only position 4 hides the separator. An
        // empty list gives -1, which no position matches.
        int size = getCount() - 1;
        vLigature.setVisibility(position == size
                ? View.GONE
                : View.VISIBLE);

        TextView tvTitle = (TextView) helper.a(R.id.tv_title);
        TextView tvNumber = (TextView) helper.a(R.id.tv_number);
        tvTitle.setText(item.getTitle());
        tvNumber.setText("invisible".equals(amountVisibility)
                ? "****"
                : item.getMoney());

        // Each style attribute set in one branch is also set in the other, so a recycled view that
        // moves between type 1 and type 2 is fully restyled. Other types change none of these
        // attributes and keep the view's previous look.
        switch (item.getType()) {
            case 1:
                // Heading rows are 46dp tall, with a full-width separator, a bold title and a
                // larger, fake-bold amount.
                llItems.getLayoutParams().height = DensityUtil.dip2px(AppContext.getInstance(),46);

                LinearLayout.LayoutParams layoutParamsFT = (LinearLayout.LayoutParams) vLigature.getLayoutParams();
                layoutParamsFT.setMargins(0, 0, 0, 0);
                vLigature.setLayoutParams(layoutParamsFT);

                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTitle.setTextColor(resources.getColor(R.color.color_14));
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_30px));
                tvTitle.setPadding(0, 0, 0, 0);

                tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_34px));
                tvNumber.getPaint().setFakeBoldText(true);

                break;
            case 2:
                // Sub-item rows are 36dp tall, with the separator indented by space_70px and the
                // title by space_30px, and normal-weight text.
                llItems.getLayoutParams().height = DensityUtil.dip2px(AppContext.getInstance(),36);

                LinearLayout.LayoutParams layoutParamsST = (LinearLayout.LayoutParams) vLigature.getLayoutParams();
                layoutParamsST.setMargins(
                        resources.getDimensionPixelSize(R.dimen.space_70px),
                        0,0,0);
                vLigature.setLayoutParams(layoutParamsST);

                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvTitle.setTextColor(resources.getColor(R.color.color_6));
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_28px));
                tvTitle.setPadding(resources.getDimensionPixelSize(R.dimen.space_30px), 0, 0,0);

                tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_28px));
                tvNumber.getPaint().setFakeBoldText(false);
                break;
            default:
                break;
        }

        // When folded, only shown type 1 rows stay visible
        helper.a(R.id.ll_bg).setVisibility(
                fold
                        ? item.getType() == 1
                        ? item.isShow()
                        ? View.VISIBLE
                        : View.GONE
                        : View.GONE
                        : View.VISIBLE);
    }
}
