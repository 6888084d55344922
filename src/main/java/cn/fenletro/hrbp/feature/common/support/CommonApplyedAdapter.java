/*
 * Binds each CommonApply item to an item_common_applayed row: the avatar from the image and
 * sender, the title, the time formatted by DateUtils.formatTimeAgo, and a result badge chosen by
 * the item's sign.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonApplyList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class CommonApplyedAdapter extends LsBaseRecyclerViewAdapter<CommonApplyList.CommonApply> {

    public CommonApplyedAdapter(RecyclerView recyclerView, Collection<CommonApplyList.CommonApply> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_common_applayed;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, CommonApplyList.CommonApply item, int position, boolean isScrolling) {
        CircleTextImageView ctiv_icon = holder.getView(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getAvatar_img(), item.getSender());

        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_time, DateUtils.formatTimeAgo(item.getTimestamp()));

        ImageView iv_result = holder.getView(R.id.iv_result);

        int sign = item.getSign();
        // A sign of 0 or below hides the badge. Any positive sign shows it, and only 2 and 3 pick
        // an image, so sign 3 shows a visible badge with approval_refuse.
        iv_result.setVisibility(sign > 0 ? View.VISIBLE : View.GONE);
        switch (sign) {
            case 2:
                iv_result.setImageResource(R.mipmap.approval_pass);
                break;
            case 3:
                iv_result.setImageResource(R.mipmap.approval_refuse);
                break;
        }
    }
}
