/*
 * Binds submitted application records into a list, using a payroll layout for type 7 and an
 * attendance layout for every other type, and wires an end-early panel on attendance rows. The
 * row's end button toggles the item's showEnd flag, and the date picker accepts only a time inside
 * the record's own start and end. The count button asks the listener to compute days, and confirm
 * submits either a whole cancel or a dated one. The accepted date lives in adapter fields tagged
 * with the row that chose it, so count and confirm on any other row see no date. The Activity and
 * the OnAttendanceApplyListener come from setActivityAndListener; until it is called, every
 * listener callback is skipped.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.SendedList;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.StringUtils;

public class SendedListAdapter extends LsBaseRecyclerViewAdapter<SendedList.Sended> {

    /**
     * These are shared by all rows of the adapter, not kept per item. They hold the last valid
     * date picked, and only the row in selectedOwner passes them on from count and confirm.
     */
    private String            selectedDate    = "";
    private String selectedEndDate = "";
    private SendedList.Sended selectedOwner;
    /**
     * Used for the date picker and toasts; null until setActivityAndListener is called.
     */
    private Activity          activity;
    /**
     * Every handler checks this for null. Without it, count, confirm and the whole-cancel toggle
     * do nothing, while the panel toggles still work.
     */
    private OnAttendanceApplyListener listener;

    public SendedListAdapter(RecyclerView recyclerView, Collection<SendedList.Sended> datas) {
        super(recyclerView, datas);
    }

    public void setActivityAndListener(Activity activity, OnAttendanceApplyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder adapterHolder, final SendedList.Sended sended, final int position,
                                boolean isScrolling) {
        // Drives both the layout choice in getItemViewType and the branch below, so the two tests
        // must stay equal.
        final int type = sended.getType();

        //图标
        CircleTextImageView icon = adapterHolder.getView(R.id.city_icon);
        icon.setAvatar(sended.getAvatar(), sended.getName());
        //已申请标题
        adapterHolder.setText(R.id.tv_title, sended.getTitle());
        //发起时间
        String time = DateUtils.formatRelativeDay(sended.getCreated_at_unix());
        adapterHolder.setText(R.id.tv_creat_time, time);

        // This must agree with getItemViewType: the views used below only exist in the attendance
        // layout.
        if (type == 7) {
            //标题
            adapterHolder.setText(R.id.tv_salary_title, sended.getSalary_title());
            //发薪人数
            adapterHolder.setText(R.id.tv_num, "发薪人数：" + sended.getNum());
            //应发工资总额
            adapterHolder.setText(R.id.tv_wages_total, "应发工资总额（元）：" + sended.getShould_wages_total());
        } else {
            //开始时间
            adapterHolder.setText(R.id.tv_start_time, sended.getStarted_at() + "    至");
            //结束时间
            adapterHolder.setText(R.id.tv_end_time, sended.getEnded_at());

            // Row views are reused, so visibility is put back to a default on each bind and the
            // type cases below hide or show the views again.
            BabushkaText tvTime = adapterHolder.getView(R.id.tv_length);
            tvTime.reset();
            tvTime.setVisibility(View.VISIBLE);
            BabushkaText tv_loc = adapterHolder.getView(R.id.tv_location);
            tv_loc.setVisibility(View.GONE);
            //天数
            switch (type) {
                case 1:
                    tvTime.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(Color.BLACK).build());
                    tvTime.addPiece(new BabushkaText.Piece.Builder(sended.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    break;
                case 3:
                    tvTime.addPiece(new BabushkaText.Piece.Builder("出差 ").textColor(Color.BLACK).build());
                    tvTime.addPiece(new BabushkaText.Piece.Builder(sended.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    // The location view is only refilled in the cases that show it; for other
                    // types it stays GONE from the default set above.
                    tv_loc.reset();
                    tv_loc.addPiece(new BabushkaText.Piece.Builder("出差地点:  ").textColor(Color.parseColor("#838383")).build());
                    tv_loc.addPiece(new BabushkaText.Piece.Builder(sended.getPlace()).textColor(Color.BLACK).build());
                    tv_loc.display();
                    tv_loc.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tvTime.setVisibility(View.GONE);
                    tv_loc.reset();
                    tv_loc.addPiece(new BabushkaText.Piece.Builder("外出地点:  ").textColor(Color.parseColor("#838383")).build());
                    tv_loc.addPiece(new BabushkaText.Piece.Builder(sended.getPlace()).textColor(Color.BLACK).build());
                    tv_loc.display();
                    tv_loc.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    adapterHolder.setText(R.id.tv_start_time, "补签日期：" + sended.getCard_date());
                    adapterHolder.setText(R.id.tv_end_time, sended.getPatch_type());
                    tvTime.setVisibility(View.GONE);
                    break;
                case 6:
                    tvTime.addPiece(new BabushkaText.Piece.Builder("加班 ").textColor(Color.BLACK).build());
                    tvTime.addPiece(new BabushkaText.Piece.Builder(sended.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    break;
            }
            // Renders whatever pieces the switch added, including none.
            tvTime.display();

            BabushkaText tvRea = adapterHolder.getView(R.id.tv_reason);
            tvRea.reset();
            tvRea.addPiece(new BabushkaText.Piece.Builder("事由:  ").textColor(Color.parseColor("#838383")).build());
            tvRea.addPiece(new BabushkaText.Piece.Builder(sended.getReason()).textColor(Color.BLACK).build());
            tvRea.display();
            final ImageView tv_result = adapterHolder.getView(R.id.iv_result);
            //审核结果
            int status = sended.getStatus();
            // Status 2 shows the pass image and 3 the refuse image; 1 or below hides the image.
            tv_result.setVisibility(status > 1?View.VISIBLE:View.GONE);
            switch (status) {
                case 2:
                    tv_result.setImageResource(R.mipmap.approval_pass);
                    break;
                case 3:
                    tv_result.setImageResource(R.mipmap.approval_refuse);
                    break;
                case 1:
                default:
                    break;
            }

            final ViewGroup end_holiday = adapterHolder.getView(R.id.ll_end_holiday);
            // Restores the panel from the flag on the item, so an open panel survives scrolling
            // and rebinding.
            end_holiday.setVisibility(sended.isShowEnd() ? View.VISIBLE : View.GONE);
            TextView btn_end = adapterHolder.getView(R.id.btn_end);
            // Hidden by default; shown only when canCancel passes and the cancel status is 0 or 3.
            btn_end.setVisibility(View.GONE);
            if (UserManager.canCancel(true, sended.getType(), status)) {
                int cancelStatus = sended.getStatus_cancle();
                // Status 0 or 3 lets the user open the panel. Status 1 or 2 instead forces the
                // result image visible with a canceled image, replacing the review image set
                // above.
                if (cancelStatus == 0 || cancelStatus == 3) {
                    btn_end.setVisibility(View.VISIBLE);
                    btn_end.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is kept on the item so the check above restores it later.
                            // The listener gets the position captured at bind time.
                            sended.setShowEnd(!sended.isShowEnd());
                            end_holiday.setVisibility(sended.isShowEnd() ? View.VISIBLE : View.GONE);
                            if (listener != null) {
                                listener.onEndFlagChanged(position, sended.isShowEnd());
                            }
                        }
                    });
                } else {
                    tv_result.setVisibility(View.VISIBLE);
                    if (cancelStatus == 1) {
                        tv_result.setImageResource(R.mipmap.canceled_way);
                    } else if (cancelStatus == 2) {
                        tv_result.setImageResource(R.mipmap.canceled_end);
                    }
                }
                // Creation time is hidden on every row that passes the canCancel check, whatever
                // its cancel status.
                adapterHolder.getView(R.id.tv_creat_time).setVisibility(View.GONE);
            }
            final TextView tvTime2 = adapterHolder.getView(R.id.tv_time);
            final TextView lengthCancel = adapterHolder.getView(R.id.tv_length_cancel);
            // Shows the stored length, which the picker clears once a new date is accepted.
            lengthCancel.setText(sended.getLength_cancel());
            tvTime2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picker mode 2 is used when the record has a start flag that is neither empty
                    // nor the literal text "null"; otherwise mode 1.
                    int chooseType = 1;
                    if (!TextUtils.isEmpty(sended.getStart_flag()) && !"null".equals(sended.getStart_flag())) {
                        chooseType = 2;
                    }
                    // The picker is seeded with the shared selectedDate, so it can open at a date
                    // chosen on another row.
                    DateUtils.showDateTimePicker(activity, "选择日期", selectedDate, chooseType, new DateUtils.ChoseDateListener3() {
                        @Override
                        public void onDateChosen(long times, String startDate, String display, String endDate) {
                            // Both bounds are inclusive: times equal to start or to end pass, and
                            // only times < start or times > end are rejected with a toast.
                            long start = DateUtils.parseToMillisWithPeriod(sended.getDate_start(), "yyyy-MM-dd", sended.getStart_flag());
                            long end = DateUtils.parseToMillisWithPeriod(sended.getDate_end(), "yyyy-MM-dd", sended.getEnd_flag());
                            if (times < start) {
                                ToastUtils.show(activity, "销假结束时间必须大于等于请假开始时间!");
                            } else if (times > end) {
                                ToastUtils.show(activity, "销假结束时间必须小于等于请假结束时间!");
                            } else {
                                // Accepting claims the shared date for this row. Any date chosen
                                // earlier on another row is lost, and that row's count and confirm
                                // then see no date.
                                selectedDate = startDate;
                                selectedEndDate = endDate;
                                selectedOwner = sended;
                                tvTime2.setText(display);
                                tvTime2.setTextColor(Color.BLACK);
                                // The length is cleared on the item and on the view, so a rebind
                                // cannot show a count for the old date and confirm demands a
                                // recount.
                                sended.setLength_cancel("");
                                lengthCancel.setText("");
                            }
                        }
                    });
                }
            });

            final TextView leave_cancel = adapterHolder.getView(R.id.btn_leave_cancel);
            final ViewGroup ll_end_time = adapterHolder.getView(R.id.ll_end_time);
            final TextView btn_count = adapterHolder.getView(R.id.btn_count);
            // Selected means cancel the whole record with no end time. This state is not stored on
            // the item, so a rebind always resets it to unselected.
            leave_cancel.setSelected(false);
            ll_end_time.setVisibility(View.VISIBLE);
            btn_count.setVisibility(View.VISIBLE);
            leave_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Selecting hides the end time and count controls and sets the length to
                        // "0". Unselecting shows them again and clears the length.
                        leave_cancel.setSelected(!leave_cancel.isSelected());
                        ll_end_time.setVisibility(leave_cancel.isSelected() ? View.GONE : View.VISIBLE);
                        lengthCancel.setText(leave_cancel.isSelected() ? "0" : "");
                        btn_count.setVisibility(leave_cancel.isSelected() ? View.GONE : View.VISIBLE);
                    }
                }
            });
            btn_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only the owner row passes the shared dates. Any other row passes empty
                        // strings, for example after a date was picked on a different row.
                        listener.onCancelDaysCounted(lengthCancel, sended, sended == selectedOwner ? selectedDate : "",
                                sended == selectedOwner ? selectedEndDate : "");
                    }
                }
            });

            adapterHolder.getView(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A whole cancel skips every date check. Otherwise the row must own a
                        // non-empty date and have a non-empty length. For example, picking a date
                        // on row A and confirming on row B shows the select-end-time toast.
                        if (leave_cancel.isSelected()) {
                            listener.onCancelSubmitted(sended);
                        } else {
                            if (sended != selectedOwner || StringUtils.isEmpty(selectedDate)) {
                                ToastUtils.show(activity, "请选择销假结束时间!");
                            } else if (StringUtils.isEmpty(lengthCancel.getText().toString())) {
                                ToastUtils.show(activity, "请计算实际请假天数!");
                            } else {
                                listener.onApplySubmitted(sended, selectedDate, selectedEndDate);
                            }
                        }
                    }
                }
            });

            adapterHolder.getView(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the panel and resets the flag, matching the toggle's off state.
                    sended.setShowEnd(false);
                    end_holiday.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onEndFlagChanged(position, false);
                    }
                }
            });
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Type 7 maps to view type 1 and everything else to 0, which is the same test convert
        // branches on.
        return getItems().get(position).getType() == 7 ? 1 : 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        // View type 1 uses the payroll layout; 0 uses the attendance layout, which holds the panel
        // views convert looks up.
        return viewType == 1? R.layout.item_sended_list : R.layout.item_attendance_applayed;
    }

    public interface OnAttendanceApplyListener{
        void onEndFlagChanged(int position, boolean show);

        /**
         * Receives the length view itself, so whatever text ends up in it is what confirm checks
         * for emptiness.
         */
        void onCancelDaysCounted(TextView view, SendedList.Sended sended, String startDate, String endDate);

        void onCancelSubmitted(SendedList.Sended sended);

        void onApplySubmitted(SendedList.Sended sended, String startDate, String endDate);
    }
}
