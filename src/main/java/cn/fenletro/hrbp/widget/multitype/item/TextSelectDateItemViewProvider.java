/*
 * Binds a row with start and end date fields for a TextSelectDateItem and lets the user pick each
 * one in a date picker popup. bindItem fills the texts and, for editable items, wires both boxes
 * to showDatePicker with ACTION_START or ACTION_END; the enabled flag hides the whole end half.
 * showDatePicker checks the chosen time against the other end. On success it writes the time into
 * the item and the row's text and sets the changed flag. The Activity given at construction hosts
 * every picker and toast.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.ItemViewProvider;
import cn.fenletro.hrbp.widget.pickview.popwindow.DatePickerPopWin;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.utils.StringUtils;

public class TextSelectDateItemViewProvider extends ItemViewProvider {

    /**
     * These codes tell showDatePicker which end is being picked, and so which field is edited and
     * which one limits it.
     */
    private static final int ACTION_START = 1;
    private static final int ACTION_END = 2;


    private Activity activity;

    public TextSelectDateItemViewProvider(Activity activity) {
        this.activity = activity;
    }


    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
        bindItem((ViewHolder) holder, (TextSelectDateItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_text_select_time_item, parent, false);
        return new ViewHolder(root);
    }

    protected void bindItem(@NonNull final ViewHolder holder, @NonNull final TextSelectDateItem item) {
        holder.getStartTitle().setText(" " + item.getName());
        holder.getStartText().setText(item.getValue());

        holder.getEndTitle().setText(" " + item.getStartTime());
        holder.getEndText().setText(item.getEndTime());


        // On every bind, both box listeners are either set or cleared, so a recycled holder never
        // keeps a picker for a previous item. The end box gets a listener even when enabled is
        // false, but the box is hidden further down in that case.
        if (item.isEditable()) {
            holder.getStartIcon().setVisibility(View.VISIBLE);
            holder.getStartBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(ACTION_START, holder, item);
                }
            });
            holder.getEndIcon().setVisibility(item.getEnabled() ? View.VISIBLE : View.GONE);
            holder.getEndBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDatePicker(ACTION_END, holder, item);
                }
            });
        } else {
            holder.getStartIcon().setVisibility(View.GONE);
            holder.getStartBox().setOnClickListener(null);
            holder.getEndIcon().setVisibility(View.GONE);
            holder.getEndBox().setOnClickListener(null);
        }

        // These visibility calls run whether or not the item is editable, so a disabled range
        // shows only its start half.
        holder.getEndTitle().setVisibility(item.getEnabled() ? View.VISIBLE : View.GONE);
        holder.getEndText().setVisibility(item.getEnabled() ? View.VISIBLE : View.GONE);
        holder.getEndBox().setVisibility(item.getEnabled() ? View.VISIBLE : View.GONE);
        holder.getDivider().setVisibility(item.getEnabled() ? View.VISIBLE : View.GONE);
    }

    private void showDatePicker(final int action, final ViewHolder holder, final TextSelectDateItem item) {
        // Picking the start edits value and is limited by endTime. Picking the end swaps the two:
        // it edits endTime and is limited by value.
        final boolean enabled = item.getEnabled();
        String date = item.getValue();
        String limitDate = item.getEndTime();
        if (action == ACTION_END) {
            date = item.getEndTime();
            limitDate = item.getValue();
        }
        final String limit = limitDate;

        // When StringUtils.a returns true for the string being edited, the picker opens at the
        // current time instead, formatted with the pattern below.
        if (StringUtils.a(date)) {
            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm");
            date = dateFormat.format(now);
        }

        DateUtils.showDatePicker(activity, "选择日期", date, new DateUtils.ChoseDateListener2() {
            @Override
            public void onDateChosen(long dateMills, String date) {
                // verify being true means the choice is rejected with a toast. A start pick is
                // rejected only when enabled is true and the end limit parses to fewer millis than
                // the choice, so any start passes while the end half is hidden. An end pick is
                // rejected when the start limit is later. Example: with the limit at 5000 ms and a
                // choice of 4000 ms, a start pick passes (5000 < 4000 is false) but an end pick is
                // rejected (5000 > 4000). Equal values pass both checks.
                boolean verify;
                if (action == ACTION_START) {
                    verify = enabled && DatePickerPopWin.parseMillis(limit) < dateMills;
                } else {
                    verify = DatePickerPopWin.parseMillis(limit) > dateMills;
                }
                if (verify) {
                    ToastUtils.show(activity, action == ACTION_START ? "开始时间要小于结束时间" : "结束时间要大于开始时间");
                } else {
                    // An accepted choice sets changed before the switch. The row text is then
                    // updated directly instead of through a rebind.
                    item.setChanged(true);
                    switch (action) {
                        case ACTION_START:
                            item.setValue(date);
                            item.setNewValue(date);
                            holder.getStartText().setText(date);
                            break;
                        case ACTION_END:
                            // An end pick stores the same chosen string in both endTime and
                            // endDate. A start pick stores it in value and newValue.
                            item.setEndTime(date);
                            item.setEndDate(date);
                            holder.getEndText().setText(date);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Looks up the row's child views once per inflated row, so binding and the picker callbacks
     * reach them without findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final View rootView;

        @NonNull
        private final TextView startTitle;

        @NonNull
        private final TextView startText;

        @NonNull
        private final ImageView startIcon;

        @NonNull
        private final LinearLayout startBox;

        @NonNull
        private final TextView endTitle;

        @NonNull
        private final TextView endText;

        @NonNull
        private final ImageView endIcon;

        @NonNull
        private final LinearLayout endBox;

        @NonNull
        private final View divider;

        @NonNull
        public LinearLayout getStartBox() {
            return startBox;
        }

        @NonNull
        public LinearLayout getEndBox() {
            return endBox;
        }

        @NonNull
        public TextView getStartTitle() {
            return startTitle;
        }

        @NonNull
        public TextView getEndTitle() {
            return endTitle;
        }

        @NonNull
        public TextView getStartText() {
            return startText;
        }

        @NonNull
        public TextView getEndText() {
            return endText;
        }

        @NonNull
        public ImageView getStartIcon() {
            return startIcon;
        }

        @NonNull
        public ImageView getEndIcon() {
            return endIcon;
        }

        @NonNull
        public View getDivider() {
            return divider;
        }

        ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            startTitle = (TextView) itemView.findViewById(R.id.tv_time_start_title);
            startText = (TextView) itemView.findViewById(R.id.tv_time_start);
            startIcon = (ImageView) itemView.findViewById(R.id.iv_time_start);
            startBox = (LinearLayout) itemView.findViewById(R.id.ll_time_start_box);
            endTitle = (TextView) itemView.findViewById(R.id.tv_time_end_title);
            endText = (TextView) itemView.findViewById(R.id.tv_time_end);
            endIcon = (ImageView) itemView.findViewById(R.id.iv_time_end);
            endBox = (LinearLayout) itemView.findViewById(R.id.ll_time_end_box);

            divider = itemView.findViewById(R.id.v_divider);
        }
    }
}
