/*
 * Binds approved approval items into list rows and supplies the sticky-header callbacks for the
 * same list. convert fills each row from one item: avatar, "name | title", a shortened start time,
 * a colored status and the selection state. It also routes taps on two areas of the row to one
 * listener interface. getHeaderId and onBindHeaderViewHolder both read the item's group index
 * through getApprovedItem, so header grouping and row dividers come from the same value.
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
import cn.fenletro.hrbp.bean.approval.ApprovedList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * Rows for the approved list, grouped under sticky headers by each item's group index. Adjacent
 * rows with an equal group index share one header, and the divider logic in convert relies on
 * that.
 */
public class ApprovedListAdapter extends LsBaseRecyclerViewAdapter<ApprovedList.ApprovedItem> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Text color for every status other than the two matched in convert; resolved once in the
     * constructor.
     */
    private int normalColor;
    /**
     * Text color for the two statuses matched in convert.
     */
    private int highlightColor;

    /**
     * Read by convert, so a change shows or hides the selection area only on each row's next bind;
     * nothing is redrawn here.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    protected boolean selectable;

    /**
     * Receives taps from both clickable areas of a row; while null, taps are ignored.
     */
    private OnListItemClickListener listener;

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Colors come from the application-wide context rather than the RecyclerView's, and stay fixed
     * for the adapter's lifetime.
     */
    public ApprovedListAdapter(RecyclerView view, Collection<ApprovedList.ApprovedItem> collection) {
        super(view, collection);
        Resources res = AppContext.getInstance().getResources();
        normalColor = res.getColor(R.color.color_8);
        highlightColor = res.getColor(R.color.color_15);
    }

    /**
     * Runs on every bind, and holders are recycled, so every view touched here is set on each
     * branch and keeps no state from a previous item.
     */
    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final ApprovedList.ApprovedItem item, final int position, boolean isScrolling) {
        CircleTextImageView avatarView = (CircleTextImageView) holder.getView(R.id.civ_avatar);
        avatarView.setAvatar(item.getAvatarUrl(), item.getProposerName());

        holder.setText(R.id.tv_title, item.getProposerName() + "  |  " + item.getTitle());
        // A string over 10 characters shows characters 5 to 9, which for a "yyyy-MM-dd HH:mm"
        // value is the "MM-dd" part. Strings of up to 10 characters are shown whole, and null or
        // empty clears the label. Length over 10 keeps substring(5, 10) in range.
        String fullTime = item.getProposerTime();
        if (TextUtils.isEmpty(fullTime)) {
            holder.setText(R.id.tv_date, "");
        } else {
            int len = fullTime.length();
            if (len > 10) {
                holder.setText(R.id.tv_date, fullTime.substring(5, 10) + "发起" + "  ");
            } else {
                holder.setText(R.id.tv_date, fullTime + "发起" + "  ");
            }
        }

        // The two listed statuses take highlightColor and any other value falls through to
        // normalColor.
        String status = item.getStatus();
        TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
        tvStatus.setText(status);
        switch (status) {
            case "审批中":
            case "修改中":
                tvStatus.setTextColor(highlightColor);
                break;
            default:
                tvStatus.setTextColor(normalColor);
                break;
        }

        TextView tvSelect = (TextView) holder.getView(R.id.cb_select);
        // The selected state is read from the item, not the view, so it survives recycling;
        // rl_select hides the whole selection area when the adapter is not selectable.
        tvSelect.setSelected(item.isSelected());
        holder.getView(R.id.rl_select).setVisibility(selectable ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind and captures this bind's item and position; the view
        // id passed along tells the listener which area was tapped.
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
        // The last row always shows its divider; any other row shows it only when the next row has
        // the same group index, so it is hidden where a new header starts. With group indices 3,
        // 3, 5: position 0 visible, position 1 gone, position 2 (last) visible.
        if (position == getItemCount() - 1) {
            vDivider.setVisibility(View.VISIBLE);
        } else {
            vDivider.setVisibility(getHeaderId(position) == getHeaderId(position + 1) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Also read by convert for the divider rule, so dividers and headers cannot disagree.
        return getApprovedItem(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the view takes layout params from viewGroup but is not added
        // to it; the empty anonymous subclass is needed because RecyclerView.ViewHolder is
        // abstract.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_approval_sticky_head, viewGroup, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView tvHeadTitle = (TextView) holder.itemView.findViewById(R.id.tv_group_title);
        // The header text is the result of DateUtils.formatRelativeDay for the group index of the
        // item at position.
        tvHeadTitle.setText(DateUtils.formatRelativeDay(getApprovedItem(position).getGroupIndex()));
    }

    /**
     * viewId is R.id.ll_bg or R.id.ll_item, depending on which area of the row was tapped.
     */
    public interface OnListItemClickListener {
        void onItemClick(int viewId, ApprovedList.ApprovedItem item, int position);
    }

    private ApprovedList.ApprovedItem getApprovedItem(int position) {
        // Casts the list element to the item type; a position outside the list throws from the
        // list itself.
        return (ApprovedList.ApprovedItem) getItems().get(position);
    }

    @Override
    public int getLayoutId(int viewType) {
        // Every row uses this one layout, whatever the viewType.
        return R.layout.item_approved_list;
    }
}
