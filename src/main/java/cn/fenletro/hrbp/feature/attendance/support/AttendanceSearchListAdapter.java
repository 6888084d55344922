/*
 * Binds attendance search results in one of two modes, chosen by setModeAndListener. In mode 1
 * each row uses the pending-approval layout and shows the period, a type-specific summary, the
 * reason and agree/refuse buttons that pass the item to the listener. In mode 2 rows use the
 * processed layout, with a top divider on the first row and a status/result line. Both modes show
 * the avatar, the "name的title" heading and the relative creation day. getLayoutId, getItemViewType
 * and convert all read the mode, so set it before rows are bound. At the default of 0, rows get
 * the processed layout but only the shared fields are filled.
 */
package cn.fenletro.hrbp.feature.attendance.support;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.SearchList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.BabushkaText;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

import org.kymjs.kjframe.utils.StringUtils;

public class AttendanceSearchListAdapter extends LsBaseRecyclerViewAdapter<SearchList.AttendanceSearch> {

    /**
     * Read at click time; while it is null, mode 1 button clicks do nothing.
     */
    private OnSearchListListener listener;
    // 1: pending approval items, 2: processed items
    private int mode;

    public AttendanceSearchListAdapter(RecyclerView recyclerView, Collection<SearchList.AttendanceSearch> data) {
        super(recyclerView, data);
    }

    /**
     * Sets both values together; changing the mode does not rebind rows that are already shown.
     */
    public void setModeAndListener(int mode, OnSearchListListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int position) {
        return mode == 1 ? R.layout.item_attendance_approvaling : R.layout.item_attendance_approvaled;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 in mode 1 and 0 otherwise, so RecyclerView treats the two layouts as separate
        // view types.
        return mode == 1 ? 1 : 0;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final SearchList.AttendanceSearch item, int position, boolean isScrolling) {

        CircleTextImageView ctiv = (CircleTextImageView) holder.getView(R.id.ctiv_icon);
        ctiv.setAvatarAndName(item.getAvatar(), item.getName());

        holder.setText(R.id.tv_title, item.getName() + "的" + item.getTitle());

        holder.setText(R.id.tv_time, DateUtils.formatRelativeDay(item.getCreated_at_unix()));

        if (mode == 1) {
            holder.setText(R.id.tv_start_time, item.getStarted_at() + "    至");
            holder.setText(R.id.tv_end_time, item.getEnded_at());

            // Cleared and shown on each bind because a recycled row may hold pieces from an
            // earlier item or have been hidden by type 4 or 5.
            BabushkaText times = (BabushkaText) holder.getView(R.id.tv_length);
            times.reset();
            times.setVisibility(View.VISIBLE);

            BabushkaText times2 = (BabushkaText) holder.getView(R.id.tv_location);
            times2.setVisibility(View.GONE);

            // Types 1 and 6 show a label with the day count. Type 3 adds the trip place. Type 4
            // hides the length line and shows the place. Type 5 replaces the period with the patch
            // date and type. Any other value leaves the length line empty.
            switch (item.getVacate_type()) {
                case 1://请假
                    times.addPiece(new BabushkaText.Piece.Builder("请假 ").textColor(Color.BLACK).build());
                    times.addPiece(new BabushkaText.Piece.Builder(item.getDay()).textColor(Color.parseColor("#f3712b")).build());
                    // A positive status_cancle shows cancel_day on the location line.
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
                    holder.setText(R.id.tv_start_time, "补签日期：" + item.getCard_date());
                    holder.setText(R.id.tv_end_time, item.getPatch_type());
                    times.setVisibility(View.GONE);
                    break;
            }
            // Renders the length pieces for every type, even when the line was hidden.
            times.display();

            BabushkaText reason = (BabushkaText) holder.getView(R.id.tv_reason);
            reason.reset();
            reason.addPiece(new BabushkaText.Piece.Builder("事由:  ").textColor(Color.parseColor("#838383")).build());
            reason.addPiece(new BabushkaText.Piece.Builder(item.getReason()).textColor(Color.BLACK).build());
            reason.display();

            // Handlers are replaced on every bind so a recycled row reports the item it now shows.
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
        } else if (mode == 2) {
            // Processed rows show the top divider only at position 0; it is set both ways because
            // rows are recycled.
            holder.getView(R.id.v_divider_top).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            String result = item.getStatus_name();
            // If StringUtils.a is true for vacate_result_name, only the status name shows;
            // otherwise the result name follows in full-width parentheses, for example "X（Y）".
            result = StringUtils.a(item.getVacate_result_name())
                    ? result
                    : result + "（" + item.getVacate_result_name() + "）";
            holder.setText(R.id.tv_result, result);
        }
    }

    public interface OnSearchListListener {
        void onAgree(SearchList.AttendanceSearch item);

        void onRefuse(SearchList.AttendanceSearch item);
    }

}
