/*
 * Draws the approval route as a vertical timeline with one CommonRoute per row. Each row gets
 * connector lines set by its position, an icon and status text colour chosen by status, then the
 * avatar, name, bracketed title, a time, the opinion and the result text.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.common.CommonDetail;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class CommonApprovalRouteAdapter extends LsBaseListAdapter<CommonDetail.CommonRoute> {

    public CommonApprovalRouteAdapter(AbsListView view, Collection<CommonDetail.CommonRoute> data, int layoutId) {
        super(view, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder holder, CommonDetail.CommonRoute item, boolean isScrolling, int position) {

        // The first step hides both upper connectors and the last step hides the lower one, so
        // lines only join neighbouring steps. INVISIBLE keeps the space so icons stay aligned, and
        // a single-item list hides all three.
        holder.a(R.id.icon_top_line1).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.a(R.id.icon_top_line2).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.a(R.id.icon_bottom_line).setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        TextView tv_route_status = holder.a(R.id.tv_route_status);
        // Statuses 999, 2 and 4 share the past styling. Statuses other than 0, 1, 2, 4 and 999 set
        // neither icon nor colour.
        if (item.getStatus() == 999
                || item.getStatus() == 2 //past
                || item.getStatus() == 4) {//past
            holder.a(R.id.iv_route_icon, R.mipmap.icon_approval_past);
            tv_route_status.setTextColor(Color.parseColor("#00c15c"));
        } else if (item.getStatus() == 1) {//current
            holder.a(R.id.iv_route_icon, R.mipmap.icon_common_way);
            tv_route_status.setTextColor(Color.parseColor("#ff6600"));
        } else if (item.getStatus() == 0) {//future
            holder.a(R.id.iv_route_icon, R.mipmap.icon_approval_future);
            tv_route_status.setTextColor(Color.parseColor("#838383"));
        }

        CircleTextImageView ctiv = holder.a(R.id.ctiv_icon);
        ctiv.setAvatar(item.getAvatar_img(), item.getName());
        holder.a(R.id.tv_route_name, item.getName());
        holder.a(R.id.tv_route_title, "（" + item.getTitle() + "）");
        // The first step shows its creation time and every later step its approval time.
        holder.a(R.id.tv_route_time, position==0?item.getCreated_at():item.getApproval_at());
        holder.a(R.id.tv_route_result, item.getOpinion());
        holder.a(R.id.tv_route_status, item.getResult());
    }
}
