/*
 * Renders pending-task messages in a RecyclerView with sticky group headers. An item's numeric
 * type is used directly as its view type, getLayoutId maps that type to one of three layouts, and
 * convert fills in the views of that layout. An item's group index is its header id. The header id
 * groups rows under a date-style title and decides where dividers appear. All lookups go through
 * getItemAt, which indexes the base adapter's data list directly.
 */
package cn.fenletro.hrbp.expect.message.support;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.WaitList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * 待办事项消息 List Adapter
 */
public class WaitListAdapter extends LsBaseRecyclerViewAdapter<WaitList.Item> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Read once, when the adapter is created. It is used as the title's left padding when the item
     * is not new, and as right padding in the attendance layout.
     */
    int indentPx = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.space_24px);

    public WaitListAdapter(RecyclerView recyclerView, Collection<WaitList.Item> collection) {
        super(recyclerView, collection);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, WaitList.Item item, final int position, boolean isIdle) {
        Resources resources = AppContext.getInstance().getResources();
        // Status 0 selects the highlighted look: a blue bordered background, the main colour and a
        // lighter line. Any other status gets the white background and the grey title. Status -1
        // also shows the recall icon.
        boolean approvalViewed = item.getStatus() == 0;
        int enableColor = resources.getColor(R.color.main_color);
        int disableColor = resources.getColor(R.color.color_14);

        // Each branch touches only view ids from the layout that getLayoutId picks for that
        // type. Types 1 and 3 use the approval layout, type 4 the tip layout, and type 5 and all
        // others the attendance layout.
        switch (item.getType()) {
            case 1:
                holder.getView(R.id.ll_bg).setBackgroundResource(approvalViewed ? R.drawable.bg_blue_conner_border_middle : R.drawable.bg_white_conner_middle);
                holder.getView(R.id.v_line).setBackgroundColor(approvalViewed ? Color.parseColor("#B7DCFA") : Color.parseColor("#DDDDDD"));
                holder.getView(R.id.ctiv_tip).setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_title).setPadding(item.isNew() ? 0 : indentPx, 0, 0, 0);
                holder.setText(R.id.tv_title, "待审批提醒");
                holder.setTextColor(R.id.tv_title, approvalViewed ? enableColor : disableColor);
                holder.setText(R.id.tv_time, item.getReceive());
                holder.setText(R.id.tv_doc_type, item.getVacate_type_name());
                holder.setText(R.id.tv_name, item.getEmployee_name());
                holder.setText(R.id.tv_length, item.getMsg());
                holder.setText(R.id.tv_date, item.getTime());
                holder.getView(R.id.iv_recall).setVisibility(item.getStatus() == -1 ? View.VISIBLE : View.GONE);
                break;
            // Sets no background or title colour. Type 3 has its own view type even though it
            // shares a layout with type 1, so its holders keep the look from their inflated
            // layout.
            case 3:
                holder.getView(R.id.ctiv_tip).setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_title).setPadding(item.isNew() ? 0 : indentPx, 0, 0, 0);
                holder.setText(R.id.tv_title, "抄送提醒");
                holder.setText(R.id.tv_time, item.getReceive());
                holder.setText(R.id.tv_doc_type, item.getVacate_type_name());
                holder.setText(R.id.tv_name, item.getEmployee_name());
                holder.setText(R.id.tv_length, item.getMsg());
                holder.setText(R.id.tv_date, item.getTime());
                holder.getView(R.id.iv_recall).setVisibility(item.getStatus() == -1 ? View.VISIBLE : View.GONE);
                break;
            // Always white with a grey title, whatever the status, and the tip text is cleared.
            case 5:
                holder.getView(R.id.ll_bg).setBackgroundResource(R.drawable.bg_white_conner_middle);
                holder.getView(R.id.ctiv_tip).setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_title).setPadding(item.isNew() ? 0 : indentPx, 0, indentPx, 0);
                holder.setTextColor(R.id.tv_title, disableColor);
                holder.setText(R.id.tv_title, "待审批提醒");
                holder.setText(R.id.tv_tip, "");
                holder.setText(R.id.tv_time, item.getReceive());
                holder.setText(R.id.tv_content, item.getMsg());
                break;
            case 4:
                holder.getView(R.id.ctiv_tip).setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_line1).setPadding(item.isNew() ? 0 : indentPx, 0, 0, 0);
                holder.setText(R.id.tv_line1, item.getTitle());
                holder.setText(R.id.tv_line2, item.getMsg());
                break;
            // The tip joins the leave type name and the time with two spaces.
            default:
                holder.getView(R.id.ll_bg).setBackgroundResource(approvalViewed ? R.drawable.bg_blue_conner_border_middle : R.drawable.bg_white_conner_middle);
                holder.getView(R.id.ctiv_tip).setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_title).setPadding(item.isNew() ? 0 : indentPx, 0, indentPx, 0);
                holder.setTextColor(R.id.tv_title, approvalViewed ? enableColor : disableColor);
                holder.setText(R.id.tv_tip, item.getVacate_type_name() + "  " + item.getTime());
                holder.setText(R.id.tv_time, item.getReceive());
                holder.setText(R.id.tv_content, item.getMsg());
        }

        // 同组内的条目之间才显示分隔线
        View dividerView = holder.getView(R.id.v_divider);
        // The last item never shows a divider. Any other item shows one only if the next item has
        // the same header id. For group indices [a, a, b], item 0 shows a divider, item 1 hides it
        // because the next item starts a new group, and item 2 hides it because it is last.
        if (position == getItemCount() - 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility((getHeaderId(position) == getHeaderId(position+1) ? View.VISIBLE : View.GONE));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Because the raw type is the view type, types 1 and 3 get separate holder pools even
        // though they inflate the same layout.
        WaitList.Item item = getItemAt(position);
        return item.getType();
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            case 1:
            case 3:
                return R.layout.item_wait_list_approval;
            case 4:
                return R.layout.item_wait_list_tip;
        }

        return R.layout.item_wait_list_attendance;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with equal group indices share a header. convert also relies on this value to
        // place dividers.
        return getItemAt(position).getGroupIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the inflated header view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.tv_group_title);
        // The title is built from the group index of the item at this position, so each item in a
        // group produces the same text.
        textView.setText(DateUtils.formatRelativeDay(getItemAt(position).getGroupIndex()));
    }

    private WaitList.Item getItemAt(int position) {
        // No bounds check is made here; position must fall within the current data list.
        return getData().get(position);
    }
}
