/*
 * Binds each CommonApproval item to an item_common_approvaled row: the avatar from the image and
 * sender, the item's name, the time formatted by DateUtils.formatTimeAgo, the title, and the
 * status name as the result.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonApprovalList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class CommonApprovaledAdapter extends LsBaseRecyclerViewAdapter<CommonApprovalList.CommonApproval> {

    public CommonApprovaledAdapter(RecyclerView recyclerView, Collection<CommonApprovalList.CommonApproval> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_common_approvaled;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, CommonApprovalList.CommonApproval item, int position, boolean isScrolling) {

        CircleTextImageView ctiv_icon = holder.getView(R.id.ctiv_icon);
        // The avatar is built from the sender, while tv_name shows the item's own name field,
        // which may differ from the sender.
        ctiv_icon.setAvatar(item.getAvatar_img(), item.getSender());
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_time, DateUtils.formatTimeAgo(item.getTimestamp()));
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_result, item.getStatus_name());
    }
}
