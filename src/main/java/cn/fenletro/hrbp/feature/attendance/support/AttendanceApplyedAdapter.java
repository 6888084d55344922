/*
 * Binds each of the user's submitted attendance applications to a RecyclerView row and runs the
 * cancellation flow inside the row. convert fills the common fields first. It then switches on
 * vacate type for the length and place lines, on status for the result stamp, and on cancel status
 * for the end button. Cancelling runs in steps: the end button toggles a panel, the date picker
 * stores a bounded end date in the adapter-wide fields, the count button asks the listener to fill
 * in the cancelled length, and confirm checks those steps before calling the listener. Without a
 * listener, the full-cancel toggle, count and confirm do nothing.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.ApplyedList;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.StringUtils;

public class AttendanceApplyedAdapter extends LsBaseRecyclerViewAdapter<ApplyedList.Applyed> {

    /**
     * Set only by init, not by the constructor; the date picker and every toast in convert use it.
     */
    private Activity activity;
    /**
     * Receives toggle, count and confirm events; every handler that calls it checks for null
     * first.
     */
    private OnAttendanceApplyListener listener;
    /**
     * These two fields belong to the adapter, not to a row. They hold the date last picked, and
     * only the row in cancelEndOwner sends them from its count and confirm buttons. Both start empty.
     */
    private String cancelEndDate = "";
    private String cancelEndFlag = "";
    /**
     * Compared by reference with the bound item, so a stored date applies only to the exact item
     * object it was picked on; null until the first valid pick.
     */
    private ApplyedList.Applyed cancelEndOwner;

    public AttendanceApplyedAdapter(RecyclerView view, Collection<ApplyedList.Applyed> datas) {
        super(view, datas);
    }

    /**
     * Supplies the activity and listener after construction; rows bound before this call capture
     * nothing stale, because the handlers read these fields at click time.
     */
    public void init(Activity activity, OnAttendanceApplyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int position) {
        return R.layout.item_attendance_applayed;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final ApplyedList.Applyed applyed, final int position, boolean isScrolling) {

        //区分不同的请假类型，显示不同的内容
        // 1=请假,3=出差,4=外出,5=补签,6=加班
        CircleTextImageView icon = (CircleTextImageView) holder.getView(R.id.city_icon);
        icon.setIconUrl(applyed.getAvatar_img(), applyed.getName());
        holder.setText(R.id.tv_title, applyed.getTitle());
        String createTime = DateUtils.formatRelativeDay(applyed.getCreated_at_unix());
        holder.setText(R.id.tv_creat_time, createTime);
        // The suffix turns start and end into a range; type 5 overwrites both texts below.
        holder.setText(R.id.tv_start_time, applyed.getStarted_at() + "    至");
        holder.setText(R.id.tv_end_time, applyed.getEnded_at());
        BabushkaText tvLength = (BabushkaText) holder.getView(R.id.tv_length);
        // Holders are reused, so the length line is cleared and shown, and the location line
        // hidden, before the switch decides; only types 3 and 4 show a location.
        tvLength.reset();
        tvLength.setVisibility(View.VISIBLE);
        BabushkaText tvLocation = (BabushkaText) holder.getView(R.id.tv_location);
        tvLocation.setVisibility(View.GONE);
        switch (applyed.getVacate_type()) {
            case 1:
                tvLength.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(Color.BLACK).build());
                tvLength.addPiece(new BabushkaText.Piece.Builder(applyed.getDay()).textColor(Color.parseColor("#f3712b")).build());
                break;
            case 3:
                tvLength.addPiece(new BabushkaText.Piece.Builder("出差 ").textColor(Color.BLACK).build());
                tvLength.addPiece(new BabushkaText.Piece.Builder(applyed.getDay()).textColor(Color.parseColor("#f3712b")).build());
                tvLocation.reset();
                tvLocation.addPiece(new BabushkaText.Piece.Builder("出差地点:  ").textColor(Color.parseColor("#838383")).build());
                tvLocation.addPiece(new BabushkaText.Piece.Builder(applyed.getPlace()).textColor(Color.BLACK).build());
                tvLocation.display();
                tvLocation.setVisibility(View.VISIBLE);
                break;
            case 4:
                tvLength.setVisibility(View.GONE);
                tvLocation.reset();
                tvLocation.addPiece(new BabushkaText.Piece.Builder("外出地点:  ").textColor(Color.parseColor("#838383")).build());
                tvLocation.addPiece(new BabushkaText.Piece.Builder(applyed.getPlace()).textColor(Color.BLACK).build());
                tvLocation.display();
                tvLocation.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.setText(R.id.tv_start_time, "补签日期：" + applyed.getCard_date());
                holder.setText(R.id.tv_end_time, applyed.getPatch_type());
                tvLength.setVisibility(View.GONE);
                break;
            case 6:
                tvLength.addPiece(new BabushkaText.Piece.Builder("加班 ").textColor(Color.BLACK).build());
                tvLength.addPiece(new BabushkaText.Piece.Builder(applyed.getDay()).textColor(Color.parseColor("#f3712b")).build());
                break;
        }
        // Renders the pieces added above; for a vacate type with no case, nothing is added, so the
        // visible line is empty.
        tvLength.display();

        BabushkaText tvReason = (BabushkaText) holder.getView(R.id.tv_reason);
        tvReason.reset();
        tvReason.addPiece(new BabushkaText.Piece.Builder("事由:  ").textColor(Color.parseColor("#838383")).build());
        tvReason.addPiece(new BabushkaText.Piece.Builder(applyed.getReason()).textColor(Color.BLACK).build());
        tvReason.display();

        int status = applyed.getStatus();
        ImageView ivResult = (ImageView) holder.getView(R.id.iv_result);
        // Status 2 or 3 picks the pass or refuse stamp; status 1 or lower hides the stamp.
        ivResult.setVisibility(status > 1 ? View.VISIBLE : View.GONE);
        switch (status) {
            case 2:
                ivResult.setImageResource(R.mipmap.approval_pass);
                break;
            case 3:
                ivResult.setImageResource(R.mipmap.approval_refuse);
                break;
        }

        final ViewGroup endHolidayLayout = (ViewGroup) holder.getView(R.id.ll_end_holiday);
        // The panel state is stored on the item, so it survives rebinding and scrolling.
        endHolidayLayout.setVisibility(applyed.isShowEnd() ? View.VISIBLE : View.GONE);
        TextView btnEnd = (TextView) holder.getView(R.id.btn_end);
        // Hidden by default; shown only when canCancel returns true and the cancel status is 0 or
        // 3.
        btnEnd.setVisibility(View.GONE);
        if (UserManager.canCancel(true, applyed.getVacate_type(), status)) {
            int cancelStatus = applyed.getStatus_cancle();
            // Cancel status 0 or 3 offers the end button; status 1 or 2 instead forces the stamp
            // visible and replaces the approval image chosen above with a cancelled one.
            if (cancelStatus == 0 || cancelStatus == 3) {
                btnEnd.setVisibility(View.VISIBLE);
                btnEnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the item's flag, mirrors it on the panel and reports the position
                        // captured when the row was bound.
                        applyed.setShowEnd(!applyed.isShowEnd());
                        endHolidayLayout.setVisibility(applyed.isShowEnd() ? View.VISIBLE : View.GONE);
                        if (listener != null) {
                            listener.onEndHolidayToggled(position, applyed.isShowEnd());
                        }
                    }
                });
            } else {
                ivResult.setVisibility(View.VISIBLE);
                if (cancelStatus == 1) {
                    ivResult.setImageResource(R.mipmap.canceled_way);
                } else if (cancelStatus == 2) {
                    ivResult.setImageResource(R.mipmap.canceled_end);
                }
            }
            // The creation time is hidden for every row that canCancel accepts, whatever the
            // cancel status.
            holder.getView(R.id.tv_creat_time).setVisibility(View.GONE);
        }
        final TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        final TextView tvLengthCancel = (TextView) holder.getView(R.id.tv_length_cancel);
        // Shows the length stored on the item; a new date pick clears it.
        tvLengthCancel.setText(applyed.getLength_cancel());
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 有开始时段标记时按时段选择，否则只选日期
                int flag = (TextUtils.isEmpty(applyed.getStart_flag()) || "null".equals(applyed.getStart_flag())) ? 1 : 2;
                // The picker opens at cancelEndDate, which is the last valid date picked on any
                // row, not necessarily this one.
                DateUtils.showDateTimePicker(activity, "选择日期", cancelEndDate, flag, new DateUtils.ChoseDateListener3() {
                    @Override
                    public void onDateChosen(long timeInMillis, String dateStr, String format, String endFlag) {
                        // Both bounds are parsed from the item's dates with their period flags;
                        // the comparisons are strict, so picking exactly the leave start or end is
                        // accepted and stored.
                        long startDate = DateUtils.parseToMillisWithPeriod(applyed.getDate_start(), "yyyy-MM-dd", applyed.getStart_flag());
                        long leaveEndDate = DateUtils.parseToMillisWithPeriod(applyed.getDate_end(), "yyyy-MM-dd", applyed.getEnd_flag());
                        if (timeInMillis < startDate) {
                            ToastUtils.show(activity, "销假结束时间必须大于等于请假开始时间!");
                        } else if (timeInMillis > leaveEndDate) {
                            ToastUtils.show(activity, "销假结束时间必须小于等于请假结束时间!");
                        } else {
                            // A pick is stored only after passing both bounds; it also makes this
                            // row the owner, so dates picked on other rows stop counting for them.
                            cancelEndDate = dateStr;
                            cancelEndFlag = endFlag;
                            cancelEndOwner = applyed;
                            tvTime.setText(format);
                            tvTime.setTextColor(Color.BLACK);
                            // Clearing the stored and shown length forces a recount, because
                            // confirm rejects an empty length text.
                            applyed.setLength_cancel("");
                            tvLengthCancel.setText("");

                        }
                    }
                });
            }
        });

        final TextView btnLeaveCancel = (TextView) holder.getView(R.id.btn_leave_cancel);
        final ViewGroup endTimeLayout = (ViewGroup) holder.getView(R.id.ll_end_time);
        final TextView countButton = (TextView) holder.getView(R.id.btn_count);
        // The full-cancel toggle and the views it hides are reset on each bind, since the holder
        // may come from another row.
        btnLeaveCancel.setSelected(false);
        endTimeLayout.setVisibility(View.VISIBLE);
        countButton.setVisibility(View.VISIBLE);
        btnLeaveCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Selected means cancelling the whole leave: the end-time row and count button
                    // are hidden and the length shows "0"; deselecting restores them with an empty
                    // length.
                    btnLeaveCancel.setSelected(!btnLeaveCancel.isSelected());
                    endTimeLayout.setVisibility(btnLeaveCancel.isSelected() ? View.GONE : View.VISIBLE);
                    tvLengthCancel.setText(btnLeaveCancel.isSelected() ? "0" : "");
                    countButton.setVisibility(btnLeaveCancel.isSelected() ? View.GONE : View.VISIBLE);
                }
            }
        });
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the length text view to write its result into; the date
                    // and flag are sent only for the owning row, otherwise both are empty strings.
                    listener.onCancelCountClicked(tvLengthCancel, applyed, applyed == cancelEndOwner ? cancelEndDate : "",
                            applyed == cancelEndOwner ? cancelEndFlag : "");
                }
            }
        });
        holder.getView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Checks run in order: full cancel confirms at once; otherwise this row must
                    // own a picked date, and then the counted length must be present before the
                    // partial cancel is sent.
                    if (btnLeaveCancel.isSelected()) {
                        listener.onCancelConfirmed(applyed);
                    } else if (applyed != cancelEndOwner || StringUtils.a(cancelEndDate)) {
                        ToastUtils.show(activity, "请选择销假结束时间!");
                    } else if (StringUtils.a(tvLengthCancel.getText().toString())) {
                        ToastUtils.show(activity, "请计算实际请假天数!");
                    } else {
                        listener.onPartialCancelConfirmed(applyed, cancelEndDate, cancelEndFlag);
                    }
                }
            }
        });
        holder.getView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the end button, this changes neither the item's showEnd flag nor notifies
                // the listener.
                endHolidayLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Callbacks for the cancellation steps; the adapter never changes an item's cancel status
     * itself.
     */
    public interface OnAttendanceApplyListener {
        void onEndHolidayToggled(int position, boolean isOpen);

        /**
         * The first argument is the row's cancelled-length text view; date and flag are empty
         * strings when this row has no stored pick.
         */
        void onCancelCountClicked(TextView countButton, ApplyedList.Applyed applyed, String cancelEndDate, String cancelEndFlag);

        /**
         * Called for a full cancel, with no date checks.
         */
        void onCancelConfirmed(ApplyedList.Applyed applyed);

        /**
         * Called only after this row owns a picked date and its length text is not empty.
         */
        void onPartialCancelConfirmed(ApplyedList.Applyed applyed, String date, String flag);
    }
}
