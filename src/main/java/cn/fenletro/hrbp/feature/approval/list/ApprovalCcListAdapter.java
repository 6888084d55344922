/*
 * Binds approval items into rows of a sticky-header list and passes row taps to a single listener.
 * convert fills each row from its item: the avatar, a "name | title" line, a trimmed proposer
 * time, a status text colored by its value, and a selection box that shows only in select mode.
 * getHeaderId groups rows by the item's group index. The header decoration uses those ids to
 * decide where a new header starts, and onBindHeaderViewHolder formats the index through
 * DateUtils.formatRelativeDay. convert uses the same header ids to decide whether a row draws its
 * bottom divider.
 */
package cn.fenletro.hrbp.feature.approval.list;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovalCcList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class ApprovalCcListAdapter extends LsBaseRecyclerViewAdapter<ApprovalCcList.ApprovalCcItem>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * When true, every bound row shows its selection box. setSelectMode only changes the flag, so
     * rows already on screen update at their next bind.
     */
    protected boolean selectMode;
    private int activeColor;
    private int normalColor;

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public interface OnListItemClickListener {
        void onItemClick(int viewId, ApprovalCcList.ApprovalCcItem item, int position);
    }

    private OnListItemClickListener itemClickListener;

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        itemClickListener = listener;
    }

    public ApprovalCcListAdapter(RecyclerView recyclerView,
                                 Collection<ApprovalCcList.ApprovalCcItem> datas) {
        super(recyclerView, datas);
        // Both colors are resolved once here, so convert only has to choose between two stored
        // ints.
        Resources resources = AppContext.getInstance().getResources();
        normalColor = resources.getColor(R.color.color_8);
        activeColor = resources.getColor(R.color.color_15);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_approval_cc_list;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder helper,
                            final ApprovalCcList.ApprovalCcItem item, final int position,
                            boolean isScrolling) {
        CircleTextImageView iconImage = (CircleTextImageView) helper.getView(R.id
                .iv_image);
        iconImage.setAvatar(item.getAvatarUrl(), item.getProposerName());

        helper.setText(R.id.tv_title, item.getProposerName() + "  |  " + item.getTitle());
        String time = item.getProposerTime();
        if (TextUtils.isEmpty(time)) {
            helper.setText(R.id.tv_time, "");
        } else {
            // A value longer than 10 characters keeps only indices 5 to 9; for a 16-character
            // "yyyy-MM-dd HH:mm" value that leaves the "MM-dd" part. A value of 10 characters or
            // fewer is shown whole, followed by the suffix.
            if (time.length() > 10) {
                time = time.substring(5, 10);
            }
            helper.setText(R.id.tv_time, time + "发起" + "  ");
        }
        String status = item.getStatus();
        TextView tvStatus = (TextView) helper.getView(R.id.tv_status);
        tvStatus.setText(status);
        // Only the two in-progress statuses, "审批中" and "修改中", get the active color; any other
        // text, null included, gets the normal color.
        tvStatus.setTextColor("审批中".equals(status) || "修改中".equals(status)
                ? activeColor : normalColor);

        helper.getView(R.id.cb_select).setSelected(item.isSelected());
        helper.getView(R.id.rl_select).setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // Both clickable areas pass their own view id, so one listener can tell a background tap
        // from an item-body tap. With no listener set, taps are ignored.
        helper.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(R.id.ll_bg, item, position);
                }
            }
        });
        helper.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(R.id.ll_item, item, position);
                }
            }
        });

        View v = helper.getView(R.id.v_divider);
        // The last row always shows its divider; any other row shows it only when the next row has
        // the same header id. With group indexes 3, 3, 4, the first row shows it, the second hides
        // it before the new header, and the third shows it as the last row.
        if (position == getItemCount() - 1) v.setVisibility(View.VISIBLE);
        else v.setVisibility(getHeaderId(position) == getHeaderId(position + 1) ? View.VISIBLE :
                View.GONE);
    }

    /**
     * Rows with equal group indexes share one sticky header, so each group has to stay contiguous
     * in list order.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_approval_sticky_head, parent, false);
        // An anonymous subclass is enough because the header needs nothing beyond its item view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.tv_group_title);
        String title = DateUtils.formatRelativeDay(getItem(position).getGroupIndex());
        textView.setText(title);
    }

    /**
     * Reads straight from the base adapter's list, so the index must be in range for the current
     * data.
     */
    private ApprovalCcList.ApprovalCcItem getItem(int index) {
        return getItems().get(index);
    }
}
