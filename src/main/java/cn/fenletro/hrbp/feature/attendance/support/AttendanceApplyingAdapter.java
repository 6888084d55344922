/*
 * Binds each pending attendance application to a RecyclerView row for display only, with no click
 * handling. convert sets the avatar, title, relative creation day, time range and a combined
 * approver-and-status line. It then switches on vacate type to build the length and place lines,
 * and finally rebuilds the reason line. The layout logic matches the submitted-applications
 * adapter but has no result stamp or cancellation controls.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.ApplyingList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class AttendanceApplyingAdapter extends LsBaseRecyclerViewAdapter<ApplyingList.Applying> {
    public AttendanceApplyingAdapter(RecyclerView view, Collection<ApplyingList.Applying> datas) {
        super(view, datas);
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_attendance_applaying;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, ApplyingList.Applying applying, int position, boolean isScrolling) {
        // 1=请假,3=出差,4=外出,5=补签,6=加班
        CircleTextImageView icon = (CircleTextImageView) holder.getView(R.id.city_icon);
        // The avatar comes from getAvatar; the name is passed alongside.
        icon.setIconUrl(applying.getAvatar(), applying.getName());
        holder.setText(R.id.tv_title, applying.getTitle());
        String createTime = DateUtils.formatRelativeDay(applying.getCreated_at_unix());
        holder.setText(R.id.tv_creat_time, createTime);
        // The suffix joins start and end as a range; type 5 overwrites both texts.
        holder.setText(R.id.tv_start_time, applying.getStarted_at() + "    至");
        holder.setText(R.id.tv_end_time, applying.getEnded_at());
        // Joins the checker name and status name, separated by spaces, into one line.
        holder.setText(R.id.tv_result, applying.getCheck_name() + "    " + applying.getStatus_name());

        BabushkaText tvLength = (BabushkaText) holder.getView(R.id.tv_length);
        // Holders are reused, so the length line is cleared and shown and the location line hidden
        // before the switch; only types 3 and 4 show a location.
        tvLength.reset();
        tvLength.setVisibility(View.VISIBLE);
        BabushkaText tvLocation = (BabushkaText) holder.getView(R.id.tv_location);
        tvLocation.setVisibility(View.GONE);
        switch (applying.getVacate_type()) {
            case 1:
                tvLength.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(Color.BLACK).build());
                tvLength.addPiece(new BabushkaText.Piece.Builder(applying.getDay()).textColor(Color.parseColor("#f3712b")).build());
                break;
            case 3:
                tvLength.addPiece(new BabushkaText.Piece.Builder("出差 ").textColor(Color.BLACK).build());
                tvLength.addPiece(new BabushkaText.Piece.Builder(applying.getDay()).textColor(Color.parseColor("#f3712b")).build());
                tvLocation.reset();
                tvLocation.addPiece(new BabushkaText.Piece.Builder("出差地点:  ").textColor(Color.parseColor("#838383")).build());
                tvLocation.addPiece(new BabushkaText.Piece.Builder(applying.getPlace()).textColor(Color.BLACK).build());
                tvLocation.display();
                tvLocation.setVisibility(View.VISIBLE);
                break;
            case 4:
                // Type 4 shows only a place, so the length line is hidden.
                tvLength.setVisibility(View.GONE);
                tvLocation.reset();
                tvLocation.addPiece(new BabushkaText.Piece.Builder("外出地点:  ").textColor(Color.parseColor("#838383")).build());
                tvLocation.addPiece(new BabushkaText.Piece.Builder(applying.getPlace()).textColor(Color.BLACK).build());
                tvLocation.display();
                tvLocation.setVisibility(View.VISIBLE);
                break;
            case 5:
                // Type 5 replaces the range with the card date and shows the patch type where the
                // end time was.
                holder.setText(R.id.tv_start_time, "补签日期：" + applying.getCard_date());
                holder.setText(R.id.tv_end_time, applying.getPatch_type());
                tvLength.setVisibility(View.GONE);
                break;
            case 6:
                tvLength.addPiece(new BabushkaText.Piece.Builder("加班 ").textColor(Color.BLACK).build());
                tvLength.addPiece(new BabushkaText.Piece.Builder(applying.getDay()).textColor(Color.parseColor("#f3712b")).build());

                break;
        }
        // Renders the pieces added above; a vacate type with no case gets no pieces, so its
        // visible length line is empty.
        tvLength.display();
        BabushkaText tvReason = (BabushkaText) holder.getView(R.id.tv_reason);
        // Rebuilt on each bind so a recycled row never keeps the previous item's reason.
        tvReason.reset();
        tvReason.addPiece(new BabushkaText.Piece.Builder("事由:  ").textColor(Color.parseColor("#838383")).build());
        tvReason.addPiece(new BabushkaText.Piece.Builder(applying.getReason()).textColor(Color.BLACK).build());
        tvReason.display();
    }
}
