/*
 * Binds pending application records into a read-only list. Type 7 rows use a payroll layout with
 * title, head count and wage total. Every other type uses an attendance layout with start and end,
 * reviewer and status, day count or place, and reason. getItemViewType and getLayoutId pair each
 * type with its layout, and convert branches on the same type test, so all three must change
 * together. SendingChooseAdapter reuses this binding and adds a select control on top.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.SendingList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class SendingListAdapter extends LsBaseRecyclerViewAdapter<SendingList.Sending> {

    public SendingListAdapter(RecyclerView recyclerView, Collection<SendingList.Sending> datas) {
        super(recyclerView, datas);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder adapterHolder, SendingList.Sending sending, int position,
                                boolean isScrolling) {

        int type = sending.getType();

        // 图标
        CircleTextImageView icon = adapterHolder.getView(R.id.city_icon);
        icon.setAvatar(sending.getAvatar(), sending.getName());
        // 已申请标题
        adapterHolder.setText(R.id.tv_title, sending.getTitle());
        // 发起时间
        String time = DateUtils.formatRelativeDay(sending.getCreated_at_unix());
        adapterHolder.setText(R.id.tv_creat_time, time);

        // This must agree with getItemViewType, which picks the layout from the same type.
        if (type == 7) {
            // 标题
            adapterHolder.setText(R.id.tv_salary_title, sending.getSalary_title());
            // 发薪人数
            adapterHolder.setText(R.id.tv_num, "发薪人数：" + sending.getNum());
            // 应发工资总额
            adapterHolder.setText(R.id.tv_wages_total, "应发工资总额（元）：" + "" + sending.getShould_wages_total());
        } else {
            // 开始时间
            adapterHolder.setText(R.id.tv_start_time, sending.getStarted_at() + "    至");
            // 结束时间
            adapterHolder.setText(R.id.tv_end_time, sending.getEnded_at());
            // 审核人
            adapterHolder.setText(R.id.tv_result, sending.getCheck_name() + "    " + sending.getStatus_name());

            // Row views are reused, so the length and location views are reset to defaults on
            // every bind before the type cases adjust them.
            BabushkaText tvTime = adapterHolder.getView(R.id.tv_length);
            tvTime.reset();
            tvTime.setVisibility(View.VISIBLE);
            BabushkaText tv_loc = adapterHolder.getView(R.id.tv_location);
            tv_loc.setVisibility(View.GONE);
            // 天数
            switch (type) {
                // Types 1 and 2 share the same label and day count.
                case 1:
                case 2:
                    tvTime.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(Color.BLACK).build());
                    tvTime.addPiece(new BabushkaText.Piece.Builder(sending.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    break;
                case 3:
                    tvTime.addPiece(new BabushkaText.Piece.Builder("出差 ").textColor(Color.BLACK).build());
                    tvTime.addPiece(new BabushkaText.Piece.Builder(sending.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    // The location view is refilled only in the cases that show it; for other
                    // types it stays GONE.
                    tv_loc.reset();
                    tv_loc.addPiece(new BabushkaText.Piece.Builder("出差地点:  ").textColor(Color.parseColor("#838383")).build());
                    tv_loc.addPiece(new BabushkaText.Piece.Builder(sending.getPlace()).textColor(Color.BLACK).build());
                    tv_loc.display();
                    tv_loc.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    tvTime.setVisibility(View.GONE);
                    tv_loc.reset();
                    tv_loc.addPiece(new BabushkaText.Piece.Builder("外出地点:  ").textColor(Color.parseColor("#838383")).build());
                    tv_loc.addPiece(new BabushkaText.Piece.Builder(sending.getPlace()).textColor(Color.BLACK).build());
                    tv_loc.display();
                    tv_loc.setVisibility(View.VISIBLE);
                    break;
                // Type 5 overwrites the start and end texts set above with the card date and patch
                // type, and hides the length.
                case 5:
                    adapterHolder.setText(R.id.tv_start_time, "补签日期：" + sending.getCard_date());
                    adapterHolder.setText(R.id.tv_end_time, sending.getPatch_type());
                    tvTime.setVisibility(View.GONE);
                    break;
                case 6:
                    tvTime.addPiece(new BabushkaText.Piece.Builder("加班 ").textColor(Color.BLACK).build());
                    tvTime.addPiece(new BabushkaText.Piece.Builder(sending.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    break;
            }
            // Renders whatever pieces the switch added; for type 4 or 5 the view is already
            // hidden.
            tvTime.display();

            BabushkaText tvRea = adapterHolder.getView(R.id.tv_reason);
            tvRea.reset();
            tvRea.addPiece(new BabushkaText.Piece.Builder("事由:  ").textColor(Color.parseColor("#838383")).build());
            tvRea.addPiece(new BabushkaText.Piece.Builder(sending.getReason()).textColor(Color.BLACK).build());
            tvRea.display();

        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 7 maps to view type 1 and everything else to 0, the same test convert uses.
        return getItems().get(position).getType() == 7 ? 1 : 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        // View type 1 uses the payroll layout; 0 uses the attendance layout.
        return viewType == 1 ? R.layout.item_sending_list : R.layout.item_attendance_applaying;
    }
}
