/*
 * Lists salary records in a RecyclerView. Each card has a total that is either masked or shown, an
 * optional notice, a fold arrow, and a nested SalaryDetailListAdapter for the line items. The
 * Message objects carry the view state: isVisible drives masking and isFold drives folding. Click
 * handlers change these flags and call notifyItemChanged to rebind the card. Hiding amounts and
 * toggling fold happen inside the adapter, but the adapter never sets a message visible. Revealing
 * amounts and taps on the card or its detail rows are left to the OnSalaryClickListener.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.SalaryMessage;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.StatusImage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;


public class SalaryListAdapter extends LsBaseRecyclerViewAdapter<SalaryMessage.Message> {


    /**
     * Maps the string form of isFold to arrow icons. convert passes this map, together with the
     * matching key, to the fold StatusImage.
     */
    private Map<String, Integer> arrowIconMap = new HashMap<String, Integer>() {
        {
            put("false", R.mipmap.icon_salary_arrow_down);
            put("true", R.mipmap.icon_salary_arrow_up);
        }
    };

    /**
     * Keys must equal the INVISIBLE and VISIBLE constants, which convert passes as the status of
     * the visibility StatusImage.
     */
    private Map<String, Integer> visibilityIconMap = new HashMap<String, Integer>() {
        {
            put("invisible", R.mipmap.icon_invisible);
            put("visible", R.mipmap.icon_visible);
        }
    };

    private OnSalaryClickListener clickListener;

    public void setClickListener(OnSalaryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SalaryListAdapter(RecyclerView recyclerView, Collection<SalaryMessage.Message> datas) {
        super(recyclerView, datas);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_salary_list;
    }

    /**
     * These strings are also passed to SalaryDetailListAdapter, which masks amounts only for the
     * exact value "invisible".
     */
    public static final String INVISIBLE = "invisible";
    public static final String VISIBLE = "visible";

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, SalaryMessage.Message item, final int position, boolean isScrolling) {

        // Only the first card shows the top spacer.
        holder.getView(R.id.v_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        holder.setText(R.id.tv_notice,item.getDescription());
        // The notice bar appears only when amounts are shown and the description is non-empty.
        holder.getView(R.id.ll_notice).setVisibility(
                item.isVisible()
                        ? TextUtils.isEmpty(item.getDescription())
                        ? View.GONE
                        : View.VISIBLE
                        : View.GONE);
        holder.setText(R.id.tv_time,item.getTime());
        holder.setText(R.id.tv_title,item.getContent());

        final SalaryMessage.Message message = item;

        StatusImage ivStatus = (StatusImage) holder.getView(R.id.iv_status);
        ivStatus.setResourceMap(visibilityIconMap);
        ivStatus.setStatus(item.isVisible() ? VISIBLE : INVISIBLE);
        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A visible record is hidden and rebound here. A hidden record is not revealed
                // here; it is handed to the listener, and nothing happens if no listener is set.
                if (message.isVisible()) {
                    message.setVisible(false);
                    notifyItemChanged(position);
                } else {
                    if (clickListener != null) {
                        clickListener.onSalaryClick(message,position);
                    }
                }

            }
        });

        NoScrollListView nsvDetail = (NoScrollListView) holder.getView(R.id.nsv_detail);
        // A new detail adapter is built on every bind, so it always reads the message's current
        // visibility and fold flags without any reset step.
        SalaryDetailListAdapter adapter = new SalaryDetailListAdapter(
                nsvDetail,
                message.getField(),
                R.layout.item_salary_detail_list);
        adapter.setAmountVisibility(message.isVisible() ? VISIBLE : INVISIBLE);
        adapter.setFold(message.isFold());
        nsvDetail.setAdapter(adapter);
        nsvDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (clickListener != null) {
                    clickListener.onSalaryClick(message,position);
                }
            }
        });

        final StatusImage ivFold = (StatusImage) holder.getView(R.id.iv_fold);
        ivFold.setResourceMap(arrowIconMap);
        // The fold flag is turned into "true" or "false" to match the keys of arrowIconMap.
        ivFold.setStatus(item.isFold() ? "true" : "false");
        ivFold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flipping the flag and rebinding the same position rebuilds the nested detail
                // list in its new fold state.
                message.setFold(!message.isFold());
                notifyItemChanged(position);

            }
        });

        // A period longer than a year ("yyyy") means a monthly salary, otherwise a year-end bonus
        holder.setText(R.id.tv_total_name,!TextUtils.isEmpty(item.getSalary_period()) && item.getSalary_period().length() > 4 ? "实发工资" : "年终奖金");
        // A hidden record shows "****" instead of the total. Otherwise it shows the actual amount
        // with a currency sign in front.
        holder.setText(R.id.tv_total_num,!item.isVisible() ? "****" : "￥"+item.getActual());

        // Taps on the card background reach the listener the same way as taps on detail rows.
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null) {
                    clickListener.onSalaryClick(message,position);
                }

            }
        });

        // The remark shows only when the card is unfolded, the remark is non-empty and amounts are
        // shown. Every other case hides it, so a recycled card does not keep an old remark.
        if (!item.isFold() && !TextUtils.isEmpty(item.getRemark()) && item.isVisible()) {
            holder.setText(R.id.tv_remark, item.getRemark());
            holder.getView(R.id.ll_remark).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.ll_remark).setVisibility(View.GONE);
        }

    }

    /**
     * Receives the tapped record and the adapter position captured when the card was bound.
     */
    public interface OnSalaryClickListener{
        void onSalaryClick(SalaryMessage.Message message, int position);
    }
}
