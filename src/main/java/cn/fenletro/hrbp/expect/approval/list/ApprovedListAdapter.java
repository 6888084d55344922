/*
 * Binds rows of handled approvals for the approved list. convert fills the texts, colours the
 * status by its doc status, mirrors the selected flag, shows the select area in select mode, and
 * picks the divider from the group ids of neighbouring rows. getGroupId and the header methods
 * feed the sticky header decoration, labelling each header with the relative day of its group
 * index.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovedList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class ApprovedListAdapter
        extends LsBaseRecyclerViewAdapter<ApprovedList.ApprovedItem>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Set by the list fragment from its create flag before rows are bound; a later change shows
     * only as rows are bound again.
     */
    protected boolean selectMode;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public ApprovedListAdapter(RecyclerView recyclerview, Collection<ApprovedList.ApprovedItem> collections) {
        super(recyclerview, collections);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ApprovedList.ApprovedItem item, int itemPosition,
                           boolean isScrolling) {
        holder.setText(R.id.tv_doc_type, item.getDoc_type_name());
        holder.setText(R.id.tv_name, item.getEmployee_name());
        holder.setText(R.id.tv_length, item.getTitle());
        holder.setText(R.id.tv_time, item.getStart_end());
        holder.setText(R.id.tv_status, item.getDoc_status_name());

        final TextView tv_status = (TextView) holder.getView(R.id.tv_status);
        Resources resources = AppContext.getInstance().getResources();
            // Status 1 is drawn in color_15 and every other status in color_8.
            tv_status.setTextColor(item.getDoc_status() == 1 ?
                            resources.getColor(R.color.color_15) : resources.getColor(R.color.color_8)
            );

        ((TextView) holder.getView(R.id.cb_select)).setSelected(item.isSelected());

        holder.getView(R.id.rl_select).setVisibility(selectMode? View.VISIBLE : View.GONE);
        View divider = holder.getView(R.id.v_divider);
        // With group ids [3, 3, 3, 8], rows 0 and 1 show the divider, row 2 hides it because a new
        // group follows, and row 3 shows it because it is last.
        if (itemPosition == getItemCount() - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            final long groupId = getGroupId(itemPosition);
            divider.setVisibility(groupId != getGroupId(itemPosition + 1) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_approved_list;
    }


    @Override
    public long getGroupId(int position) {
        // The id comes straight from each item's group index, so rows with equal indexes fall in
        // one group.
        return getItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The parent supplies only layout params here; the view is not attached to it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tv_group_title))
                .setText(DateUtils.formatRelativeDay(getItem(position).getGroupIndex()));
    }

    private ApprovedList.ApprovedItem getItem(int position) {
        return getData().get(position);
    }

}
