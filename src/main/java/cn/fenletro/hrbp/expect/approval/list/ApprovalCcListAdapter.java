/*
 * Binds rows of copied approvals into a RecyclerView and supplies sticky date headers for them.
 * convert fills the row texts, mirrors each item's selected flag on the select box, shows the
 * select area only when selectMode is on, and picks the divider by comparing getGroupId of
 * neighbouring rows. The header methods inflate a shared head layout and label it with the
 * relative day of the group index at that position.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovalCcList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class ApprovalCcListAdapter
        extends LsBaseRecyclerViewAdapter<ApprovalCcList.ApprovalCcItem>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Set by the owning fragment before rows are bound; the setter does not rebind, so rows
     * already on screen change only when they are bound again.
     */
    protected boolean selectMode;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public ApprovalCcListAdapter(RecyclerView recyclerview, Collection<ApprovalCcList.ApprovalCcItem> collections) {
        super(recyclerview, collections);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ApprovalCcList.ApprovalCcItem item, int itemPosition,
                           boolean isScrolling) {
        holder.setText(R.id.tv_doc_type, item.getDoc_type_name());
        holder.setText(R.id.tv_name, item.getEmployee_name());
        holder.setText(R.id.tv_length, item.getTitle());
        holder.setText(R.id.tv_time, item.getStart_end());

        ((TextView) holder.getView(R.id.cb_select)).setSelected(item.isSelected());

        holder.getView(R.id.rl_select).setVisibility(selectMode? View.VISIBLE : View.GONE);

        View divider = holder.getView(R.id.v_divider);
        // The divider shows under the last row and between rows of one group, and hides where the
        // next row starts a new group. With group ids [5, 5, 7], row 0 shows it, row 1 hides it,
        // and row 2, being last, shows it.
        if (itemPosition == getItemCount() - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            final long groupId = getGroupId(itemPosition);
            divider.setVisibility(groupId != getGroupId(itemPosition + 1) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_approval_cc_list;
    }



    @Override
    public long getGroupId(int position) {
        // The sticky header decoration built on this adapter reads this id. The divider check in
        // convert compares only neighbouring rows, so rows of one group need equal indexes and
        // must be adjacent.
        return getItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_group_title))
                .setText(DateUtils.formatRelativeDay(getItem(position).getGroupIndex()));
    }

    /**
     * Shared by the group and header methods to read the row at a position from the backing data.
     */
    private ApprovalCcList.ApprovalCcItem getItem(int position) {
        return getData().get(position);
    }

}
