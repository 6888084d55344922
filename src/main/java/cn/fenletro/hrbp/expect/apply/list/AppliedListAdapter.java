/*
 * Binds application items into item_applied_list rows and groups them under sticky headers. Each
 * item's getGroupIndex() is its header id, and the header decoration uses onCreateHeaderViewHolder
 * and onBindHeaderViewHolder to draw one header per id. convert() compares the ids of neighbouring
 * rows to decide where dividers fall. The selectable flag, set by the owning fragment, shows or
 * hides the selection box on each row.
 */
package cn.fenletro.hrbp.expect.apply.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.apply.AppliedList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class AppliedListAdapter extends LsBaseRecyclerViewAdapter<AppliedList.AppliedItem>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * When true, each row shows its rl_select area. It is read in convert(), so it only affects
     * rows bound after it is set.
     */
    protected boolean selectable;
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public AppliedListAdapter(RecyclerView recyclerView, Collection<AppliedList.AppliedItem> dataList) {
        super(recyclerView, dataList);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, AppliedList.AppliedItem itemData, int position, boolean isSelected) {

        holder.setText(R.id.tv_doc_type, itemData.getType_name());
        holder.setText(R.id.tv_title, itemData.getTitle());
        holder.setText(R.id.tv_time, itemData.getStart_end());
        holder.setText(R.id.tv_status, itemData.getStatus_name());
        // The mark follows the item's own selected flag, which the fragment sets when a row is
        // tapped.
        TextView tvSelect = (TextView) holder.getView(R.id.cb_select);
        tvSelect.setSelected(itemData.isSelected());
        holder.getView(R.id.rl_select).setVisibility(selectable ? View.VISIBLE : View.GONE);

        // The divider is hidden before the first item of the next group
        View view = holder.getView(R.id.v_divider);
        // Example with group ids [3, 3, 5]: position 0 keeps its divider, position 1 hides it
        // because 3 != 5, and position 2 is last so it keeps it. Testing the last position first
        // keeps position + 1 from being looked up past the end.
        if (position == getAdapterItemsCount() - 1) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(getHeaderId(position) != getHeaderId(position + 1)
                    ? View.GONE : View.VISIBLE);
        }
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_applied_list;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same group index fall under one header, and convert() uses the same value
        // to place dividers.
        return getAppliedItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView.findViewById(R.id.tv_group_title);
        // The group index itself is passed to DateUtils.formatRelativeDay to produce the header
        // label.
        textView.setText(DateUtils.formatRelativeDay(getAppliedItem(position).getGroupIndex()));
    }

    private AppliedList.AppliedItem getAppliedItem(int position) {
        return getData().get(position);
    }
}
