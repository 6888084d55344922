/*
 * Binds each CommonCopy item to an item_common_copy row: a top divider on the first row only, the
 * avatar from the image and sender, a title that prefixes the sender, the formatted time, and the
 * status name.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.common.CommonCopyList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class CommonCopyAdapter extends LsBaseRecyclerViewAdapter<CommonCopyList.CommonCopy> {

    public CommonCopyAdapter(RecyclerView recyclerView, Collection<CommonCopyList.CommonCopy> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_common_copy;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, CommonCopyList.CommonCopy item, int position, boolean isScrolling) {
        // Only position 0 shows the divider; later rows use GONE, so it takes no space.
        holder.getView(R.id.v_divider_top).setVisibility(position == 0 ? View.VISIBLE:View.GONE);
        CircleTextImageView ctiv_icon = holder.getView(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getAvatar_img(), item.getSender());

        // The sender and title are joined with 的, so a sender A and a title B display as "A的B".
        holder.setText(R.id.tv_title, item.getSender() + "的" + item.getTitle());
        holder.setText(R.id.tv_time, DateUtils.formatTimeAgo(item.getTimestamp()));
        holder.setText(R.id.tv_result, item.getStatus_name());
    }
}
