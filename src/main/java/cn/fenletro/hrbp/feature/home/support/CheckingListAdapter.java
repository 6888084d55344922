/*
 * Binds pending items into a RecyclerView and picks a salary or attendance row layout by item
 * type, as getItemViewType and getLayoutId below do together. For non-salary rows, convert builds
 * the length, location and reason lines from BabushkaText pieces and chooses the pieces by type.
 * Every row's agree and refuse buttons call OnCheckingApprovalListener. The listener field is read
 * at tap time, so setApprovalListener also affects rows that are already bound.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.CheckingList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class CheckingListAdapter extends LsBaseRecyclerViewAdapter<CheckingList.Checking> {
    /**
     * Each method receives the row's item. Nothing is called while no listener is set.
     */
    public interface OnCheckingApprovalListener {
        void onApprove(CheckingList.Checking checking);
        void onRefuse(CheckingList.Checking checking);
    }
    private OnCheckingApprovalListener approvalListener;
    public CheckingListAdapter(RecyclerView rv, Collection<CheckingList.Checking> list) {
        super(rv, list);
    }

    public void setApprovalListener(OnCheckingApprovalListener listener) {
        this.approvalListener = listener;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final CheckingList.Checking checking, int position,
                                boolean hidePageStartView) {
        ((CircleTextImageView)(holder.getView(R.id.city_icon))).setAvatar(checking.getAvatar(), checking.getName());
        holder.setText(R.id.tv_title, checking.getTitle());
        holder.setText(R.id.tv_time, DateUtils.formatRelativeDay(checking.getCreated_at_unix()));

        // Type 7 rows fill only the salary fields and skip every BabushkaText view, which the
        // salary layout is not asked to have.
        if (checking.getType() == 7) {
            holder.setText(R.id.tv_salary_title, checking.getSalary_title());
            holder.setText(R.id.tv_num, "发薪人数：" + checking.getNum());
            holder.setText(R.id.tv_wages_total, "应发工资总额（元）：" + checking.getShould_wages_total());
        } else {
            // The start time gets four spaces and 至 appended, so the range reads across
            // tv_start_time and tv_end_time. Type 5 overwrites both texts below.
            holder.setText(R.id.tv_start_time, checking.getStarted_at() + "    至");
            holder.setText(R.id.tv_end_time, checking.getEnded_at());
            // Each BabushkaText keeps the pieces added to it, so reset clears what a recycled row
            // left before new pieces are added. display is called after each view's last addPiece.
            BabushkaText tvLength = (BabushkaText)holder.getView(R.id.tv_length);
            tvLength.reset();
            // tvLength is made visible again on every bind because types 4 and 5 hide it. Without
            // this, a recycled row would stay hidden. tvLocation starts hidden, and only type 3,
            // type 4 and a type 2 with a cancellation show it.
            tvLength.setVisibility(View.VISIBLE);
            BabushkaText tvLocation = (BabushkaText)holder.getView(R.id.tv_location);
            tvLocation.setVisibility(View.GONE);
            // Types 1 and 6 show just a label and the day value. A type outside 1 to 6 (other than
            // 7) leaves tvLength visible but empty after the reset and display.
            switch (checking.getType()) {
                case 1:
                    tvLength.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(0xff000000).build());
                    tvLength.addPiece(new BabushkaText.Piece.Builder(checking.getDay()).textColor(Color.parseColor("#f3712b")).build());

                    break;
                case 2:
                    tvLength.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(0xff000000).build());
                    tvLength.addPiece(new BabushkaText.Piece.Builder(checking.getDay()).textColor(Color.parseColor("#f3712b")).build());

                    // The cancel_day line appears only when status_cancle is above zero. At zero
                    // or below, tvLocation stays hidden.
                    if(checking.getStatus_cancle()>0){
                        // This reset drops pieces a recycled type 3 or type 4 row left in
                        // tvLocation.
                        tvLocation.reset();
                        tvLocation.addPiece(new BabushkaText.Piece.Builder(checking.getCancel_day()).textColor(0xff000000).build());
                        tvLocation.display();
                        tvLocation.setVisibility(View.VISIBLE);
                    }

                    break;
                case 3:
                    tvLength.addPiece(new BabushkaText.Piece.Builder("出差 ").textColor(0xff000000).build());
                    tvLength.addPiece(new BabushkaText.Piece.Builder(checking.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    tvLocation.reset();
                    tvLocation.addPiece(new BabushkaText.Piece.Builder("出差地点:  ").textColor(Color.parseColor("#838383")).build());
                    tvLocation.addPiece(new BabushkaText.Piece.Builder(checking.getPlace()).textColor(0xff000000).build());
                    tvLocation.display();
                    tvLocation.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // This type has no length line and shows only the place.
                    tvLength.setVisibility(View.GONE);
                    tvLocation.reset();
                    tvLocation.addPiece(new BabushkaText.Piece.Builder("外出地点:  ").textColor(Color.parseColor("#838383")).build());
                    tvLocation.addPiece(new BabushkaText.Piece.Builder(checking.getPlace()).textColor(0xff000000).build());
                    tvLocation.display();
                    tvLocation.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    // Replaces the start and end texts set before the switch with the card date
                    // and patch_type.
                    holder.setText(R.id.tv_start_time, "补签日期：" + checking.getCard_date());
                    holder.setText(R.id.tv_end_time, checking.getPatch_type());
                    tvLength.setVisibility(View.GONE);
                    break;
                case 6:
                    tvLength.addPiece(new BabushkaText.Piece.Builder("加班 ").textColor(0xff000000).build());
                    tvLength.addPiece(new BabushkaText.Piece.Builder(checking.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    break;
            }
            // display runs for every type, even when tvLength has just been hidden.
            tvLength.display();

            // Every non-salary row shows the reason line: a grey label, then the reason text.
            BabushkaText tvReason = (BabushkaText)holder.getView(R.id.tv_reason);
            tvReason.reset();
            tvReason.addPiece(new BabushkaText.Piece.Builder("事由:  ").textColor(Color.parseColor("#838383")).build());
            tvReason.addPiece(new BabushkaText.Piece.Builder(checking.getReason()).textColor(0xff000000).build());
            tvReason.display();
        }

        // The agree and refuse handlers are attached for every type, salary rows included, so both
        // layouts must contain btn_agree and btn_refuse.
        holder.getView(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != approvalListener) {
                    approvalListener.onApprove(checking);
                }
            }
        });
        holder.getView(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != approvalListener) {
                    approvalListener.onRefuse(checking);
                }
            }
        });
    }

    // type 7 items get their own layout
    @Override
    public int getItemViewType(int position) {
        // Must stay in step with getLayoutId, where 1 picks the salary layout and 0 the
        // attendance one.
        CheckingList.Checking checking = getItems().get(position);
        // Every type other than 7 shares view type 0, so all attendance variants reuse the same
        // rows. This is why convert resets the BabushkaText views each time.
        return checking.getType() == 7 ? 1 : 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Any view type other than 1 falls back to the attendance layout.
        return viewType == 1 ? R.layout.item_checking_list : R.layout.item_attendance_approvaling;
    }
}
