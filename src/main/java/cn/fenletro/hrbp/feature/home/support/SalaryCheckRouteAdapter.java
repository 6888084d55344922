/*
 * Renders the nodes of an approval route as a vertical timeline. The override `a` draws connector
 * lines by position and clears every per-type view. It then fills the node's name part by type and
 * sets the status icon, color and text from node.getStatus(). getStatusText turns the status
 * number into its label. The stored activity anchors the popup that lists a shared node's
 * candidate approvers.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.SalaryCheck;
import cn.fenletro.hrbp.feature.home.salary.AttendanceApprovalRoutePopup;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SalaryCheckRouteAdapter extends LsBaseListAdapter<SalaryCheck.Node> {
    private Activity activity;

    public SalaryCheckRouteAdapter(Activity activity, AbsListView target, Collection<SalaryCheck.Node> list, int
            itemLayoutId) {
        super(target, list, itemLayoutId);
        this.activity = activity;
    }

    @Override
    public void a(AdapterHolder holder, final SalaryCheck.Node node, boolean recycler, final int position) {
        // Rows are joined by lines: the first row hides its top lines and the last hides its
        // bottom one. With 3 nodes, row 0 hides the top, row 2 hides the bottom and row 1 shows
        // all. A single node hides both.
        holder.a(R.id.icon_top_line1).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.a(R.id.icon_top_line2).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.a(R.id.icon_bottom_line).setVisibility(position == (getCount() - 1) ? View.INVISIBLE : View.VISIBLE);

        CircleTextImageView ctivIcon = (CircleTextImageView)holder.a(R.id.ctiv_icon);
        // The icon, name, title, result and person views are cleared on each call. This stops a
        // recycled row keeping another node's content. Types other than 1, 2 and 3 keep this blank
        // state.
        ctivIcon.setVisibility(View.GONE);
        holder.a(R.id.tv_route_name, "");
        holder.a(R.id.tv_route_title, "");
        holder.a(R.id.tv_route_result, "");
        final TextView tvPerson = (TextView) holder.a(R.id.tv_person);
        tvPerson.setVisibility(View.GONE);
        switch (node.getType()) {
            case 1:
                ctivIcon.setVisibility(View.VISIBLE);
                ctivIcon.setAvatar(node.getImg(), node.getName());
                holder.a(R.id.tv_route_name, node.getName());
                break;
            case 2:
            case 3:
                // tapping the name lists the candidate approvers
                tvPerson.setVisibility(View.VISIBLE);
                tvPerson.setText(node.getName());
                tvPerson.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttendanceApprovalRoutePopup pop = new AttendanceApprovalRoutePopup(activity);
                        String content = "";
                        // Each candidate is followed by four spaces, so ["A", "B"] becomes "A    B
                        // ". An empty list gives an empty content string.
                        for (int i = 0; i < node.getPerson().size(); i++) {
                            content += node.getPerson().get(i);
                            content += "    ";
                        }
                        pop.setContent("流程将由以下其中一人来审批（抢占模式）：", content);

                        pop.showAtView(tvPerson, 1, 0);
                    }
                });
                break;
        }

        TextView status = (TextView)holder.a(R.id.tv_route_status);
        // Statuses 1 and 3 get the past icon and one color, and 2 gets the in-progress icon and
        // another. Every other value, including 4 and 5, gets the future icon and grey.
        if (node.getStatus() == 1 || node.getStatus() == 3) {
            holder.a(R.id.iv_route_icon, R.mipmap.icon_approval_past);
            status.setTextColor(Color.parseColor("#00c15c"));
        } else if (node.getStatus() == 2) {
            holder.a(R.id.iv_route_icon, R.mipmap.icon_common_way);
            status.setTextColor(Color.parseColor("#ff6600"));
        } else {
            holder.a(R.id.iv_route_icon, R.mipmap.icon_approval_future);
            status.setTextColor(Color.parseColor("#838383"));
        }

        holder.a(R.id.tv_route_time, node.getTime());
        // Status 5 and unknown values show no status text.
        holder.a(R.id.tv_route_status, getStatusText(node.getStatus()));
    }



    /**
     * Maps status 1 to 4 to their labels; 5 and any other value give an empty string.
     */
    private String getStatusText(int status) {
        String statusStr = "";
        switch (status) {
            case 1:
                statusStr = "发起";
                break;
            case 2:
                statusStr = "审批中";
                break;
            case 3:
                statusStr = "审批通过";
                break;
            case 4:
                statusStr = "审批拒绝";
                break;
            case 5:
                statusStr = "";
                break;
            default:
                break;
        }

        return statusStr;
    }
}
