/*
 * Binds pending-approval rows and supplies their sticky headers. Each row shows its fields and
 * folds or unfolds its detail and approval sections through an arrow. In select mode it shows a
 * selection box in place of the arrow. Agree and reject taps are forwarded to the
 * OnApprovalListener. Rows that share a group index sit under one header, whose text is that index
 * formatted by DateUtils.formatRelativeDay.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovingList;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersAdapter;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * 待我审批的请假列表适配器类Adapter
 *
 */

public class ApprovingListAdapter extends LsBaseRecyclerViewAdapter<ApprovingList.ApprovingItem>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

	/**
	 * Set by the fragment from its create mode; when true the fold arrow is hidden, so folding
	 * can't be toggled.
	 */
	protected boolean selectMode;
	/**
	 * May stay null, in which case agree and reject taps do nothing.
	 */
	private OnApprovalListener listener;

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setListener(OnApprovalListener listener) {
		this.listener = listener;
	}

	public ApprovingListAdapter(RecyclerView recyclerView, Collection<ApprovingList.ApprovingItem> datas) {
		super(recyclerView, datas);
	}

	@Override
	public void convert(LsBaseRecyclerAdapterHolder holder, final ApprovingList.ApprovingItem item, final int position, boolean isScrolling) {
		holder.setText(R.id.tv_doc_type, item.getDoc_type_name());
		holder.setText(R.id.tv_name, item.getEmployee_name());
		holder.setText(R.id.tv_length, item.getTitle());
		holder.setText(R.id.tv_time, item.getStart_end());
		holder.setText(R.id.tv_type_name, item.getType_title());
		holder.setText(R.id.tv_type, item.getType_name());
		holder.setText(R.id.tv_reason, item.getReason());

		View visibleView = holder.getView(R.id.v_padding_bottom);
		View detailView = holder.getView(R.id.ll_detail);
		View approvalView = holder.getView(R.id.ll_approval);

		// A folded item shows its detail and approval sections and hides the bottom padding; an
		// unfolded item does the reverse.
		visibleView.setVisibility(item.isFolding() ? View.GONE : View.VISIBLE);
		detailView.setVisibility(item.isFolding() ? View.VISIBLE : View.GONE);
		approvalView.setVisibility(item.isFolding() ? View.VISIBLE : View.GONE);

		holder.getView(R.id.iv_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The folding state lives on the item rather than the holder, so the item is
				// toggled and every row is rebound.
				item.setIsFolding(!item.isFolding());
				notifyDataSetChanged(); // 刷新列表
			}
		});

		((TextView)holder.getView(R.id.cb_select)).setSelected(item.isSelected());
		// The selection box mirrors item.isSelected, which the fragment sets on item click; the
		// whole selection area shows only in select mode.
		holder.getView(R.id.rl_select).setVisibility(selectMode ? View.VISIBLE : View.GONE);

		holder.getView(R.id.iv_arrow).setVisibility(selectMode ? View.GONE : View.VISIBLE);

		View dividerView = holder.getView(R.id.v_divider);

		// The divider shows on the last row and between rows of the same group, and hides before a
		// change of group. Example with group ids [5, 5, 6]: row 0 shows it because the next id is
		// 5, row 1 hides it because the next is 6, and row 2 shows it as the last row.
		if (position == getItemCount() -1) {
			dividerView.setVisibility(View.VISIBLE);
		} else {
			final long nextItemId = getGroupId(position + 1);
			final long itemId = getGroupId(position);
			dividerView.setVisibility(itemId != nextItemId ? View.GONE : View.VISIBLE);
		}

		holder.getView(R.id.btn_rejected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onReject(item);
				}
			}
		});

		holder.getView(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onAgree(item);
				}
			}
		});

	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_approving_list;
	}
	
	/**
	 * <p>setting each list item sticky head. {@link StickyRecyclerHeadersAdapter}
	 */
	@Override
	public long getGroupId(int position) {
		// The group index serves both as the sticky header id and as the value formatted into the
		// header title.
		return getItem(position).getGroupIndex();
	}

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
    	View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_approval_sticky_head, parent, false);
        // Uses an empty anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
		((TextView)holder.itemView.findViewById(R.id.tv_group_title)).setText(
				DateUtils.formatRelativeDay(getItem(position).getGroupIndex()));
    }

    private ApprovingList.ApprovingItem getItem(int position) {
    	// There is no bounds check; callers pass positions inside the data list.
    	return getData().get(position);
	}

	/**
	 * ApprovingBaseListFragment implements this: reject opens a reason dialog, while agree submits
	 * at once.
	 */
	public interface OnApprovalListener {
		void onReject(ApprovingList.ApprovingItem item);
		void onAgree(ApprovingList.ApprovingItem item);
	}

}
