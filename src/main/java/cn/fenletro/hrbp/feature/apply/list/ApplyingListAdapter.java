/*
 * Binds each pending application to a row with title, status and selection marker, and supplies
 * the sticky-header callbacks that group rows by their group index and label each group with a
 * relative-day string. Taps on the ll_bg and ll_item views go to one OnListItemClickListener along
 * with the tapped view id, the item and its position. selectMode only toggles whether the
 * selection area is visible; the selected state itself is read from each item.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.apply.ApplyingList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * <Pre>
 *    申请中列表的适配器
 * </>
 */

public class ApplyingListAdapter extends LsBaseRecyclerViewAdapter<ApplyingList.ApplyingItem> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * type carries the id of the tapped view, R.id.ll_bg or R.id.ll_item.
     */
    public interface OnListItemClickListener {
        void onItemClick(int type, ApplyingList.ApplyingItem item, int position);
    }

    private OnListItemClickListener itemClickListener;

    protected boolean selectMode;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setItemClickListener(OnListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ApplyingListAdapter(RecyclerView view, Collection<ApplyingList.ApplyingItem> datas) {
        super(view, datas);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final ApplyingList.ApplyingItem item, final int position, boolean isScrolling) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_status, item.getStatusText());
        TextView cbSelect = (TextView) holder.getView(R.id.cb_select);
        cbSelect.setSelected(item.isSelected());
        // The selection area is laid out only in select mode; otherwise it is GONE and takes no
        // space.
        holder.getView(R.id.rl_select).setVisibility(selectMode ? View.VISIBLE : View.GONE);

        // Listeners are reset on every bind, so a reused holder reports its current item and
        // bind-time position; with no listener set, taps are ignored.
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) itemClickListener.onItemClick(R.id.ll_bg, item, position);
            }
        });
        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) itemClickListener.onItemClick(R.id.ll_item, item, position);
            }
        });
        View dividerView = holder.getView(R.id.v_divider);
        // The last row always shows its divider; any other row shows it only when the next row
        // shares its group. With group indices [5, 5, 4], row 0 shows it, row 1 hides it, row 2
        // shows it.
        if (position == getItemCount() - 1) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            boolean isItemSame = getHeaderId(position) == getHeaderId(position + 1);
            dividerView.setVisibility(isItemSame ? View.VISIBLE : View.GONE);
        }

    }

    // 悬浮粘贴设置------------------------------------------

    @Override
    public long getHeaderId(int position) {
        // Rows with equal group indices share one header, since the header id is the group index
        // itself.
        return getItemAt(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_approval_sticky_head, parent, false);
        // An anonymous holder is enough because the header only needs its itemView.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView tvTitle = (TextView) viewHolder.itemView.findViewById(R.id.tv_group_title);
        // The header title is built from the group index of the row at position.
        tvTitle.setText(DateUtils.formatRelativeDay(getItemAt(position).getGroupIndex()));
    }

    private ApplyingList.ApplyingItem getItemAt(int position) {
        return getItems().get(position);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every view type uses the same row layout.
        return R.layout.item_applying_list;
    }
}
