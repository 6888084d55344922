/*
 * Binds each pending attendance request into an item_attendance_approvaling row. A row shows the
 * applicant's avatar and a "name的title" heading, the creation time as a relative day, the
 * requested period, a summary line that depends on the request type, the reason, and agree/refuse
 * buttons. The base adapter asks getLayoutId for the row layout and then calls convert for each
 * row it binds. Rows are recycled, so convert resets or re-sets every view it changes. Button
 * clicks hand the bound item to the listener stored by setListener.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.ApprovalingList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class AttendanceApprovalingAdapter extends LsBaseRecyclerViewAdapter<ApprovalingList.Approvaling> {

    /**
     * Read when a button is clicked, not when the row is bound, so it can be set after the list is
     * shown; while it is null, agree and refuse clicks do nothing.
     */
    private OnAttendanceApprovalListener listener;

    public AttendanceApprovalingAdapter(RecyclerView recyclerView, Collection<ApprovalingList.Approvaling> data) {
        super(recyclerView, data);
    }

    public void setListener(OnAttendanceApprovalListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_attendance_approvaling;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final ApprovalingList.Approvaling item, int position, boolean isScrolling) {

        CircleTextImageView ctiv = (CircleTextImageView) holder.getView(R.id.city_icon);
        ctiv.setAvatarAndName(item.getAvatar(), item.getName());

        holder.setText(R.id.tv_title, item.getName() + "的" + item.getTitle());

        holder.setText(R.id.tv_time, DateUtils.formatRelativeDay(item.getCreated_at_unix()));

        holder.setText(R.id.tv_start_time, item.getStarted_at() + "    至");
        holder.setText(R.id.tv_end_time, item.getEnded_at());

        // Cleared and made visible on every bind because a recycled row may still hold pieces from
        // an earlier item or have been hidden by the type 4 or 5 branch.
        BabushkaText times = (BabushkaText) holder.getView(R.id.tv_length);
        times.reset();
        times.setVisibility(View.VISIBLE);

        // Starts hidden; only the branches that need it (type 3, and type 1 with a cancellation)
        // reset it, fill it and show it.
        BabushkaText times2 = (BabushkaText) holder.getView(R.id.tv_location);
        times2.setVisibility(View.GONE);

        // A vacate type other than 1, 3, 4, 5 or 6 matches no case, so the length line stays
        // visible but empty and the location line stays hidden.
        switch (item.getVacate_type()) {
            case 1://请假
                times.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(Color.BLACK).build());
                times.addPiece(new BabushkaText.Piece.Builder(item.getDay()).textColor(Color.parseColor("#f3712b")).build());
                // A positive status_cancle adds a second line holding cancel_day under the leave
                // length.
                if (item.getStatus_cancle() > 0) {
                    times2.reset();
                    times2.addPiece(new BabushkaText.Piece.Builder(item.getCancel_day()).textColor(Color.BLACK).build());
                    times2.display();
                    times2.setVisibility(View.VISIBLE);
                }
                break;
            case 6://加班
                times.addPiece(new BabushkaText.Piece.Builder("加班 ").textColor(Color.BLACK).build());
                times.addPiece(new BabushkaText.Piece.Builder(item.getDay()).textColor(Color.parseColor("#f3712b")).build());
                break;
            case 3://出差
                times.addPiece(new BabushkaText.Piece.Builder("出差 ").textColor(Color.BLACK).build());
                times.addPiece(new BabushkaText.Piece.Builder(item.getDay()).textColor(Color.parseColor("#f3712b")).build());
                times2.reset();
                times2.addPiece(new BabushkaText.Piece.Builder("出差地点:  ").textColor(Color.parseColor("#838383")).build());
                times2.addPiece(new BabushkaText.Piece.Builder(item.getPlace()).textColor(Color.BLACK).build());
                times2.display();
                times2.setVisibility(View.VISIBLE);
                break;
            case 4://外出
                times.setVisibility(View.GONE);
                times2.reset();
                times2.addPiece(new BabushkaText.Piece.Builder("外出地点:  ").textColor(Color.parseColor("#838383")).build());
                times2.addPiece(new BabushkaText.Piece.Builder(item.getPlace()).textColor(Color.BLACK).build());
                times2.display();
                times2.setVisibility(View.VISIBLE);
                break;
            case 5://补卡
                // Replaces the period text set above, so the start view shows the patch date and
                // the end view shows the patch type.
                holder.setText(R.id.tv_start_time, "补签日期：" + item.getCard_date());
                holder.setText(R.id.tv_end_time, item.getPatch_type());
                times.setVisibility(View.GONE);
                break;
        }
        // Runs for every type, including those that hid the line, so the pieces added above are
        // rendered.
        times.display();

        BabushkaText reason = (BabushkaText) holder.getView(R.id.tv_reason);
        reason.reset();
        reason.addPiece(new BabushkaText.Piece.Builder("事由:  ").textColor(Color.parseColor("#838383")).build());
        reason.addPiece(new BabushkaText.Piece.Builder(item.getReason()).textColor(Color.BLACK).build());
        reason.display();

        // Handlers are replaced on each bind so a recycled row reports the item it now shows,
        // which is captured through the final parameter.
        holder.getView(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAgree(item);
            }
        });
        holder.getView(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRefuse(item);
            }
        });
    }

    public interface OnAttendanceApprovalListener {
        void onAgree(ApprovalingList.Approvaling item);

        void onRefuse(ApprovalingList.Approvaling item);
    }

}
