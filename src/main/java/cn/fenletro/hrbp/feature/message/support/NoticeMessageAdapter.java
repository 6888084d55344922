/*
 * Binds announcement messages into item_salary_message, the same layout the salary adapter uses.
 * super.convert wires selection and clicks, then convert sets the bulletin icon and fills the date
 * and content.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.NoticeMessage;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

import java.util.Collection;

public class NoticeMessageAdapter extends MessageBaseAdapter<NoticeMessage.Message> {

	public NoticeMessageAdapter (RecyclerView rv, Collection<NoticeMessage.Message> dats) {
		super(rv, dats);
	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_salary_message;
	}

	@Override
	public void convert(LsBaseRecyclerAdapterHolder h, final NoticeMessage.Message item, final int position, boolean flag) {
		super.convert(h, item, position, flag);
		// The icon is fixed for every row this adapter binds.
		h.setImageResource2(R.id.iv_icon, R.mipmap.icon_message_bulletin);
		h.setText(R.id.tv_date, item.getTime());
		h.setText(R.id.tv_content, item.getContent());
	}

}
