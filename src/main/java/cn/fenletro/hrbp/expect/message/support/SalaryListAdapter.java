/*
 * Binds salary messages to RecyclerView rows, each with a time, a title, a nested detail list, a
 * fold arrow and a show/hide icon. One adapter-wide visibility string is shared by every row: it
 * picks the status icon and tells each detail list whether to show amounts. Each message's own
 * fold flag picks the arrow and turns detail highlighting on or off. A tap on a detail row or on
 * the row background sends the message to the registered listener. A tap on the arrow flips the
 * fold flag and rebinds only that row.
 */
package cn.fenletro.hrbp.expect.message.support;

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
import java.util.List;
import java.util.Map;

public class SalaryListAdapter extends LsBaseRecyclerViewAdapter<SalaryMessage.Message> {

    public static final String VISIBLE_VALUE = "visible";
    public static final String INVISIBLE_VALUE = "invisible";

    public interface OnSalaryClickListener {
        void onSalaryClick(SalaryMessage.Message message);
    }

    /**
     * Optional; both click paths check for null, so taps do nothing until a listener is set.
     */
    private OnSalaryClickListener clickListener;

    /**
     * Keys are the exact strings convert builds from isFold(), so a folded message shows the up
     * arrow and an unfolded one shows the down arrow.
     */
    private Map<String, Integer> foldIconMap = new HashMap<String, Integer>() {{
        put("false", R.mipmap.icon_salary_arrow_down);
        put("true", R.mipmap.icon_salary_arrow_up);
    }};

    /**
     * Keys must match the values held in visibility; StatusImage picks its icon by that string.
     */
    private Map<String, Integer> statusIconMap = new HashMap<String, Integer>() {{
        put(INVISIBLE_VALUE, R.mipmap.icon_invisible);
        put(VISIBLE_VALUE, R.mipmap.icon_visible);
    }};

    public String getVisibility() {
        return visibility;
    }

    /**
     * The check below compares references, so the unfold pass runs when the caller passes the
     * VISIBLE_VALUE constant itself. The full notifyDataSetChanged is needed because the
     * visibility value affects every row, not just one.
     */
    public void setVisibility2(String visibility) {
        this.visibility = visibility;

        // 隐藏全部详情
        if (this.visibility == VISIBLE_VALUE) {
            List<SalaryMessage.Message> messages = getData();
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setFold(false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Shared by all rows and starts hidden, so amounts stay masked until setVisibility2 switches
     * the state.
     */
    private String visibility = INVISIBLE_VALUE;

    public SalaryListAdapter(RecyclerView recyclerView, Collection<SalaryMessage.Message> collection) {
        super(recyclerView, collection);
    }

    public void setOnSalaryClickListener(OnSalaryClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_salary_list;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final SalaryMessage.Message message, final int position, boolean isScrolling) {
        // The top spacer appears only above the first row.
        holder.getView(R.id.v_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.setText(R.id.tv_time, message.getTime());
        holder.setText(R.id.tv_title, message.getContent());

        // 隐藏按钮
        StatusImage ivStatus = (StatusImage) holder.getView(R.id.iv_status);
        ivStatus.setResourceMap(statusIconMap);
        ivStatus.setStatus(visibility);

        // 明细列表
        NoScrollListView listView = (NoScrollListView) holder.getView(R.id.nsv_detail);
        // A fresh detail adapter is built on every bind, so the current visibility and fold state
        // always reach the nested list after a rebind.
        SalaryDetailListAdapter detailListAdapter = new SalaryDetailListAdapter(listView, message.getField(), R.layout.item_salary_detail_list);
        detailListAdapter.setMoneyVisibility(visibility);
        detailListAdapter.setHighlightEnabled(message.isFold());
        listView.setAdapter(detailListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onSalaryClick(message);
                }
            }
        });

        // 折叠按钮
        StatusImage ivFold = (StatusImage) holder.getView(R.id.iv_fold);
        ivFold.setResourceMap(foldIconMap);
        ivFold.setStatus(message.isFold() ? "true" : "false");
        ivFold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                message.setFold(!message.isFold());
                // Rebinds just this row, which redraws the arrow and rebuilds the detail adapter
                // with the new highlight setting.
                notifyItemChanged(position);
            }
        });

        // A salary period longer than four characters gets the first label. A null, empty or short
        // period gets the other label. For example, a six-character period takes the first label,
        // and a four-character one takes the second.
        String totalName = !TextUtils.isEmpty(message.getSalary_period()) && message.getSalary_period().length() > 4 ?
                "实发工资" : "年终奖金";
        holder.setText(R.id.tv_total_name, totalName);

        // The amount is shown as given, with only the currency sign prepended and no number
        // formatting.
        holder.setText(R.id.tv_total_num, "￥" + message.getActual());

        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onSalaryClick(message);
                }
            }
        });
    }

}
