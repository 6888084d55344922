/*
 * Common base for the message list adapters. It holds a click listener and a list mode. Its
 * convert wires the select box (cb_select) and row (ll_bg) views for layouts that contain them.
 * The Approval, Notice and Salary adapters override getLayoutId, call super.convert first and then
 * fill their own fields.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public abstract class MessageBaseAdapter<T extends Entity> extends LsBaseRecyclerViewAdapter<T> {
	/**
	 * Receives taps on a row while in mode 0, and every long press on a row.
	 */
	public interface OnMessageClickListener<T> {
		void onItemLongClick(final T entity);
		void onItemClick(final T entity);
	}

	// 0: normal mode, otherwise selection mode
	protected int mode = 0;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	protected OnMessageClickListener listener;

	public void setListener(OnMessageClickListener listener) {
		this.listener = listener;
	}

	public MessageBaseAdapter(RecyclerView rv, Collection<T> dats)
	{
		super(rv, dats);
	}

	@Override
	public void convert(LsBaseRecyclerAdapterHolder h, final T item, final int position, boolean flag) {
		final TextView tv_select = (TextView) h.getView(R.id.cb_select);
		// messageStatus: 0 = not selectable, 1 = unselected, 2 = selected
		tv_select.setVisibility(item.getMessageStatus() == 0 ? View.GONE : View.VISIBLE);
		tv_select.setSelected(item.getMessageStatus() == 2);
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns 1 into 2 and 2 into 1, and 0 into 1. The rebind triggered by
				// notifyItemChanged then applies the new visibility and selected state.
				item.setMessageStatus(item.getMessageStatus() == 1 ? 2 : 1);
				notifyItemChanged(position);
			}
		});


		final View ll_bg = h.getView(R.id.ll_bg);
		ll_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside mode 0, a row tap toggles selection through the select box instead of
				// reaching the listener.
				if (mode == 0) {
					if (listener != null) {
						listener.onItemClick(item);
					}
				} else {
					tv_select.performClick();
				}
			}
		});


		ll_bg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onItemLongClick(item);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
}
