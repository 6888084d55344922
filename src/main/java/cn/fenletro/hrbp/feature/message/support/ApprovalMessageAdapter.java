/*
 * Fills approval message rows of the item_approval_message layout on top of the select box and row
 * click handling that MessageBaseAdapter.convert sets up. After the base call it writes the time,
 * content and status name into their text views, then draws the circle avatar from the avatar
 * image and the employee name.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.ApprovalMessage;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

import java.util.Collection;

public class ApprovalMessageAdapter extends MessageBaseAdapter<ApprovalMessage.Message> {

	public ApprovalMessageAdapter (RecyclerView rv, Collection<ApprovalMessage.Message> dats) {
		super(rv, dats);
	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_approval_message;
	}

	@Override
	public void convert(LsBaseRecyclerAdapterHolder h, final ApprovalMessage.Message item, final int position, boolean flag) {
		// Runs first so the select box state and the row listeners are in place before the text
		// fields are filled.
		super.convert(h, item, position, flag);
		h.setText(R.id.tv_date, item.getTime());
		h.setText(R.id.tv_content, item.getContent());
		h.setText(R.id.tv_status, item.getStatus_name());

		CircleTextImageView ctiv_icon = (CircleTextImageView) h.getView(R.id.ctiv_icon);
		ctiv_icon.setAvatar(item.getAvatar_img(),item.getEmployee_name());
	}
}
