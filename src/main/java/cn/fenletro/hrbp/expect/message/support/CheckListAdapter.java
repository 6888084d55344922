/*
 * Binds check-list items into rows and supplies the sticky headers that group them. Each item's
 * group index serves as its header id, and the header shows that index formatted as a relative day
 * by DateUtils. Each row's divider is hidden on the last row of a group and on the last row of the
 * list, so rows are separated only inside a group.
 */
package cn.fenletro.hrbp.expect.message.support;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.CheckList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class CheckListAdapter extends LsBaseRecyclerViewAdapter<CheckList.Item> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Left padding given to the title of items that are not new, in place of the hidden tip view.
     */
    int indentWidth = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.space_24px);

    public CheckListAdapter(RecyclerView recyclerView, Collection<CheckList.Item> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_check_list;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, CheckList.Item item, int position, boolean isClicked) {
        holder.getView(R.id.ctiv_tip).setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        // New items show the tip view and get no indent; other items hide the tip and get
        // indentWidth.
        holder.getView(R.id.tv_title).setPadding(item.isNew() ? 0: indentWidth, 0, 0, 0);
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_time, item.getReceive());
        /*所属审批类型*/
        holder.setText(R.id.tv_doc_type, item.getVacate_type_name());
        holder.setText(R.id.tv_name, item.getMsg());
        holder.setText(R.id.tv_date, item.getTime());
        /*是否需要显示看隐藏preiminder*/
        holder.getView(R.id.ll_count).setVisibility(TextUtils.isEmpty(item.getRemind()) ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_count, item.getRemind());

        View bottomLine = holder.getView(R.id.v_divider);
        // For example, group indices 3,3,4 give: position 0 shows its divider (3 equals 3),
        // position 1 hides it (3 differs from 4), and position 2 hides it because it is last.
        if (position == getItemCount() - 1) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(getHeaderId(position) != getHeaderId(position + 1)
                    ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal group indices fall under the same header, so items in the same group
        // need to sit next to each other.
        return getItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        // An anonymous subclass is used because RecyclerView.ViewHolder is abstract; the header
        // needs no fields beyond itemView.
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView.findViewById(R.id.tv_group_title);
        // The header text comes from the group index of the first item at this position, formatted
        // by DateUtils.formatRelativeDay.
        textView.setText(DateUtils.formatRelativeDay(getItem(position).getGroupIndex()));
    }

    /**
     * Reads straight from the adapter's data list, so position must be within it.
     */
    private CheckList.Item getItem(int position) {
        return getData().get(position);
    }
}
