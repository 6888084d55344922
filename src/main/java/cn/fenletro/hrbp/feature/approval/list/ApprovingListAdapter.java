/*
 * Binds pending approval items into list rows and supplies the sticky-header callbacks for the
 * same list. convert fills each row with an avatar, "name | title", a shortened start time and the
 * selection state. It also routes taps on two areas of the row to one listener. Header ids, header
 * titles and the row divider all come from the item's group index, read through getApprovingItem.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovingList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * Unlike ApprovedListAdapter it shows no status, so it needs no colors or resources.
 */
public class ApprovingListAdapter extends LsBaseRecyclerViewAdapter<ApprovingList.ApprovingItem> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Takes effect on each row's next bind; nothing is redrawn here.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    protected boolean selectable;

    /**
     * While null, row taps are ignored.
     */
    private OnListItemClickListener listener;

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    public ApprovingListAdapter(RecyclerView view, Collection<ApprovingList.ApprovingItem> collection) {
        super(view, collection);
    }

    /**
     * Holders are recycled, so every view touched here is set on each branch and keeps none of the
     * previous item's state.
     */
    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final ApprovingList.ApprovingItem item, final int position, boolean isScrolling) {
        CircleTextImageView avatarView = (CircleTextImageView) holder.getView(R.id.civ_avatar);
        avatarView.setAvatar(item.getAvatarUrl(), item.getProposerName());

        holder.setText(R.id.tv_title, item.getProposerName() + "  |  " + item.getTitle());
        // Strings over 10 characters show characters 5 to 9, the "MM-dd" part of a "yyyy-MM-dd
        // HH:mm" value; shorter ones are shown whole, and null or empty clears the label.
        String fullTime = item.getProposerTime();
        if (TextUtils.isEmpty(fullTime)) {
            holder.setText(R.id.tv_date, "");
        } else {
            int len = fullTime.length();
            if (len > 10) {
                holder.setText(R.id.tv_date, fullTime.substring(5, 10) +"发起"+ "  ");
            } else {
                holder.setText(R.id.tv_date, fullTime + "发起" + "  ");
            }
        }

        TextView tvSelect = (TextView) holder.getView(R.id.cb_select);
        tvSelect.setSelected(item.isSelected());
        holder.getView(R.id.rl_select).setVisibility(selectable ? View.VISIBLE : View.GONE);

        // Listeners are replaced on each bind and carry this bind's item and position; the view id
        // tells which area was tapped.
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(R.id.ll_bg, item, position);
                }
            }
        });

        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(R.id.ll_item, item, position);
                }
            }
        });

        //特殊处理最后一条数据的分割线
        View vDivider = holder.getView(R.id.v_divider);
        // The last row always shows its divider; any other row shows it only if the next row
        // shares its group index. With group indices 1, 2, 2: position 0 gone, position 1 visible,
        // position 2 visible.
        if (position == getItemCount() - 1) {
            vDivider.setVisibility(View.VISIBLE);
        } else {
            vDivider.setVisibility(getHeaderId(position) == getHeaderId(position + 1) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Also read by convert for the divider rule, so grouping and dividers use one value.
        return getApprovingItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        // Not attached to viewGroup; the empty anonymous subclass exists because
        // RecyclerView.ViewHolder is abstract.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_approval_sticky_head, viewGroup, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tvHeadTitle = (TextView) holder.itemView.findViewById(R.id.tv_group_title);
        // The header text is DateUtils.formatRelativeDay applied to the group index at position.
        tvHeadTitle.setText(DateUtils.formatRelativeDay(getApprovingItem(position).getGroupIndex()));
    }

    /**
     * Implemented by ApprovingBaseListFragment; viewId is R.id.ll_bg or R.id.ll_item.
     */
    public interface OnListItemClickListener {
        void onItemClick(int viewId, ApprovingList.ApprovingItem item, int position);
    }

    private ApprovingList.ApprovingItem getApprovingItem(int position) {
        // A position outside the list throws from the list itself.
        return (ApprovingList.ApprovingItem) getItems().get(position);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_approving_list;
    }
}
