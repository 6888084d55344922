/*
 * Binds finished-application rows and date headers for a list with sticky headers. Each row shows
 * the title, a shortened proposer time, a coloured status and an optional checkbox. Two tap areas
 * report to one OnListItemClickListener, passing the tapped view's id. Header ids come from each
 * item's groupIndex, which the owning fragment sets. Adjacent rows with equal ids form one group,
 * and that same value is formatted as the header label.
 */
package cn.fenletro.hrbp.feature.apply.list;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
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
     * Both colours are read once in the constructor from the application's resources.
     */
    private int normalStatusColor;
    private int highlightStatusColor;

    /**
     * When true, the select column is shown on every row. The owning fragment sets it before any
     * rows are bound.
     */
    protected boolean selectable;
    private OnListItemClickListener listener;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    public AppliedListAdapter(RecyclerView recyclerView, Collection<AppliedList.AppliedItem> datas) {
        super(recyclerView, datas);
        Resources resources = AppContext.getInstance().getResources();
        normalStatusColor = resources.getColor(R.color.color_8);
        highlightStatusColor = resources.getColor(R.color.color_15);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final AppliedList.AppliedItem item,
                        final int position, boolean isScrolling) {
        holder.setText(R.id.tv_title, item.getTitle());
        String time = item.getProposerTime();

        if (TextUtils.isEmpty(time)) {
            holder.setText(R.id.tv_time, "");
        } else {
            // Times longer than 10 characters keep characters 5 to 9. For a value in yyyy-MM-dd
            // HH:mm form that leaves only the MM-dd part; shorter values are shown whole.
            String timeText = time.length() > 10 ? time.substring(5, 10) : time;
            holder.setText(R.id.tv_time, timeText + "发起  ");
        }

        String status = item.getStatus();
        TextView statusView = (TextView) holder.getView(R.id.tv_status);
        statusView.setText(status);
        // Because this switch is on a String, status must not be null. The two listed statuses use
        // the highlight colour and every other value uses the normal colour.
        switch (status) {
            case "修改中":
            case "审批中":
                statusView.setTextColor(highlightStatusColor);
                break;
            default:
                statusView.setTextColor(normalStatusColor);
        }
        TextView checkBox = (TextView) holder.getView(R.id.cb_select);
        checkBox.setSelected(item.isSelected());
        holder.getView(R.id.rl_select).setVisibility(selectable ? View.VISIBLE : View.GONE);

        // The two tap areas report different ids, ll_bg and ll_item. The fragment uses ll_item to
        // open details and any other id to toggle selection.
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // position is the one captured when the row was bound, so it can go stale if
                    // rows move without being rebound.
                    listener.onItemClick(R.id.ll_bg, item, position);
                }
            }
        });

        holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(R.id.ll_item, item, position);
                }
            }
        });

        View divider = holder.getView(R.id.v_divider);
        // The divider always shows on the last row. Elsewhere it shows only when the next row has
        // the same header id, and it is hidden right before a new group's header.
        if (position == getItemCount() - 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(getHeaderId(position) == getHeaderId(position + 1) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_applied_list;
    }

    @Override
    public long getHeaderId(int position) {
        // For example, two rows whose groupIndex both equal the same millisecond value fall under
        // one sticky header.
        return getItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        // The anonymous subclass exists only because RecyclerView.ViewHolder is abstract; the
        // header needs no behaviour of its own.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_group_title);
        // The label comes from formatting the group timestamp of the row at the given position.
        textView.setText(DateUtils.formatRelativeDay(getItem(position).getGroupIndex()));
    }

    /**
     * Reads straight from the backing list, so a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    private AppliedList.AppliedItem getItem(int position) {
        return getItems().get(position);
    }

    public interface OnListItemClickListener {
        void onItemClick(int viewType, AppliedList.AppliedItem item, int position);
    }
}
