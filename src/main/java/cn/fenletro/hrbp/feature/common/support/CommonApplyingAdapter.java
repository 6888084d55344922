/*
 * Binds each CommonApply item to an item_common_applaying row: a top divider, the avatar from the
 * image and sender, the title, the formatted time, and the approval and status names in one text
 * field.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonApplyList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class CommonApplyingAdapter extends LsBaseRecyclerViewAdapter<CommonApplyList.CommonApply> {

    public CommonApplyingAdapter(RecyclerView recyclerView, Collection<CommonApplyList.CommonApply> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_common_applaying;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, CommonApplyList.CommonApply item, int position, boolean isScrolling) {

        // Only the row at position 0 shows the top divider. Every other row uses GONE, so the
        // divider takes no space there.
        holder.getView(R.id.v_divider_top).setVisibility(position == 0 ? View.VISIBLE:View.GONE);
        CircleTextImageView ctiv_icon = holder.getView(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getAvatar_img(), item.getSender());

        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_time, DateUtils.formatTimeAgo(item.getTimestamp()));
        // The two names are separated by four spaces: an approval name X and a status name Y
        // display as "X    Y".
        holder.setText(R.id.tv_result, item.getApproval_name() + "    " + item.getStatus_name());
    }
}
