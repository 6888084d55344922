/*
 * Binds salary slip messages into the item_salary_message layout. super.convert wires selection
 * and clicks, then convert sets the slip icon and fills the date and content.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.SalaryMessage;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

import java.util.Collection;

public class SalaryMessageAdapter extends MessageBaseAdapter<SalaryMessage.Message> {


	public SalaryMessageAdapter (RecyclerView rv, Collection<SalaryMessage.Message> dats) {
		super(rv, dats);
	}

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_salary_message;
	}

	@Override
	public void convert(LsBaseRecyclerAdapterHolder h, final SalaryMessage.Message item, final int position, boolean flag) {
		super.convert(h, item, position, flag);
		// The notice adapter binds the same layout and fields; only this icon resource differs.
		h.setImageResource2(R.id.iv_icon,R.mipmap.icon_message_slip);
		h.setText(R.id.tv_date, item.getTime());
		h.setText(R.id.tv_content, item.getContent());
	}
}
