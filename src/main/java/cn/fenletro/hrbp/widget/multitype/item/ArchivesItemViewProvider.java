/*
 * Builds and binds RecyclerView rows for ArchivesItem form fields, with behaviour chosen by item
 * type. Type 1 is free text edited in place, type 2 is a month picked from a date popup
 * (optionally as a start and end pair), and type 3 opens a SelectListFragment from the host
 * fragment. Typed text reaches the item through a TextWatcher that is attached only while the
 * field has focus. Picked dates are checked against the other end of the pair and the current
 * time, then written to both the item and the view. Holders are reused, so bindItem sets
 * visibility, enabled state, listeners and filters again for the row it binds.
 */
package cn.fenletro.hrbp.widget.multitype.item;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.set.archives.SelectListFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.CenterAlignImageSpan;
import cn.fenletro.hrbp.widget.multitype.library.Item;
import cn.fenletro.hrbp.widget.multitype.library.ItemViewProvider;
import cn.fenletro.hrbp.widget.pickview.popwindow.DatePickerPopWin;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class ArchivesItemViewProvider extends ItemViewProvider {
    /**
     * These choose which half of a date row pickDate edits: TYPE_INPUT edits the first value (the
     * item value) and TYPE_DATE edits the second (the item text). They are separate from the item
     * type codes 1 to 3, even though they share the values 1 and 2.
     */
    private final static int TYPE_INPUT = 1;
    private final static int TYPE_DATE = 2;

    /**
     * Hosts SelectListFragment.start and supplies the Activity used by the date popup and the
     * toasts.
     */
    private Fragment fragment;

    public ArchivesItemViewProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
        bindItem((ViewHolder) holder, (ArchivesItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_archives_item, parent, false);
        return new ViewHolder(root);
    }

    protected void bindItem(@NonNull final ViewHolder holder, @NonNull final ArchivesItem item) {
        // A required row's hint is its title plus a trailing space and a "*" character. That
        // character is covered by a centred star image.
        if (item.isRequired()) {
            Drawable drawable = AppContext.getInstance().getResources().getDrawable(R.mipmap.icon_star);
            int dimen = DensityUtils.a(AppContext.getInstance(), 6.72f);
            drawable.setBounds(0, 0, dimen, dimen);
            CenterAlignImageSpan span = new CenterAlignImageSpan(drawable);
            // Only the school field adds an instruction in parentheses between the title and the
            // star.
            String text = item.getTitle() + ("school".equals(item.getKey()) ? "(请填写学校中文名称) " : " ");
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text + "*");
            // The span starts at text.length() and ends one character later, so it covers exactly
            // the "*".
            spannableString.setSpan(span, text.length(), text.length() + "*".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.getValueView().setHint(spannableString);
        } else {
            holder.getValueView().setHint(item.getTitle());
        }
        // The raw value is shown for every type first; type 3 then replaces it with its label.
        holder.getValueView().setText(item.getValue());
        // For a type outside 1 to 3, the clear icon and second container keep whatever visibility
        // the reused holder last had.
        switch (item.getType()) {
            case 1://输入
                holder.getClearIcon().setVisibility(View.GONE);
                holder.getContainer2().setVisibility(View.GONE);
                break;
            case 2://日期选择
                holder.getClearIcon().setVisibility(View.VISIBLE);
                // The second container is shown only for dual date rows, and it holds the end date
                // taken from hint and text.
                holder.getContainer2().setVisibility(item.isDual() ? View.VISIBLE : View.GONE);
                holder.getValueView2().setHint(item.getHint());
                holder.getValueView2().setText(item.getText());
                break;
            case 3://选择
                holder.getValueView().setText(item.getExtras().get(item.getValue()));
                holder.getClearIcon().setVisibility(View.VISIBLE);
                holder.getContainer2().setVisibility(View.GONE);
                break;
        }

        if (item.isEditable()) {
            holder.getValueView().setEnabled(true);
            holder.getValueView2().setEnabled(true);
            switch (item.getType()) {
                case 1://输入
                    holder.getValueView().setFocusable(true);
                    holder.getValueView().setFocusableInTouchMode(true);
                    // Click listeners left by an earlier type 2 or 3 binding are dropped, so
                    // tapping a text row no longer opens a picker.
                    holder.getValueView().setOnClickListener(null);
                    holder.getClearIcon().setOnClickListener(null);
                    // The watcher is added only when the field gains focus, so text set from code,
                    // such as the setText above, is never copied into the item. Losing focus hides
                    // the keyboard and detaches the watcher.
                    holder.getValueView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        TextWatcher watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Each edit marks the item changed and copies the whole current
                                // text into both value and display value.
                                item.setChanged(true);
                                item.setValue(s.toString());
                                item.setDisplayValue(s.toString());
                            }
                        };

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                holder.getValueView().addTextChangedListener(watcher);
                            } else {
                                hideKeyboard(holder.getValueView());
                                holder.getValueView().removeTextChangedListener(watcher);
                            }
                        }
                    });
                    //设置长度
                    switch (item.getKey()) {
                        case "name":
                            holder.getValueView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                            break;
                        case "phone":
                            holder.getValueView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                            break;
                        case "household":
                        case "address":
                        case "school":
                            holder.getValueView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                            break;
                        case "company":
                            holder.getValueView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                            break;
                        case "title":
                        case "organize":
                        case "workplace":
                        case "certifier_phone":
                            holder.getValueView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                            break;
                        case "duty":
                            holder.getValueView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
                            break;
                        default:
                            holder.getValueView().setFilters(new InputFilter[0]);
                            break;
                    }
                    break;
                case 2://日期选择
                    // A tap on the first field or on its icon opens the picker for the first
                    // (start) value.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(holder.getValueView());

                            pickDate(TYPE_INPUT, holder, item);
                        }
                    };
                    // Making the field non-focusable lets a tap reach the click listener instead
                    // of opening the keyboard.
                    holder.getValueView().setFocusable(false);
                    holder.getValueView().setFocusableInTouchMode(false);
                    holder.getValueView().setOnClickListener(listener);
                    holder.getClearIcon().setOnClickListener(listener);
                    // Only dual rows wire the second field and its icon to the picker for the end
                    // value.
                    if (item.isDual()) {
                        View.OnClickListener listener2 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideKeyboard(holder.getValueView());

                                pickDate(TYPE_DATE, holder, item);
                            }
                        };
                        holder.getValueView2().setFocusable(false);
                        holder.getValueView2().setFocusableInTouchMode(false);
                        holder.getValueView2().setOnClickListener(listener2);
                        holder.getClearIcon2().setOnClickListener(listener2);
                    }
                    break;
                case 3://选择
                    View.OnClickListener listener3 = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Passes the row's select key and the item itself to
                            // SelectListFragment.start, hosted by this provider's fragment.
                            SelectListFragment.start(fragment, item.getSelectKey(), item);
                        }
                    };
                    holder.getValueView().setFocusable(false);
                    holder.getValueView().setFocusableInTouchMode(false);
                    holder.getValueView().setOnClickListener(listener3);
                    holder.getClearIcon().setOnClickListener(listener3);
                    break;
            }
        } else {
            // A read-only row disables the first field and removes its icon's click. The second
            // field is touched only for dual rows.
            holder.getValueView().setEnabled(false);
            holder.getClearIcon().setOnClickListener(null);

            if (item.isDual()) {
                holder.getValueView2().setEnabled(false);
                holder.getClearIcon2().setOnClickListener(null);
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(EditText editText) {
        // Hides the keyboard through the application context's input method service, using the
        // field's window token; flag 0 requests a plain hide.
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getInstance().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Opens the date popup for one end of a date row and writes the chosen month back. For dual
     * rows, the choice is first checked against the other end and the current time.
     */
    private void pickDate(final int type, final ViewHolder holder, final ArchivesItem item) {
        final boolean dual = item.isDual();
        // text is the end being edited and other is the opposite end: TYPE_INPUT edits value
        // against text, and TYPE_DATE edits text against value.
        String text = type == TYPE_INPUT ? item.getValue() : item.getText();
        final String other = type == TYPE_INPUT ? item.getText() : item.getValue();
        //字符串转为时间戳
        String time;
        if (StringUtils.a(text)) {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            // In this branch, the picker starts on today's date in yyyy-MM-dd form.
            time = new SimpleDateFormat("yyyy-MM-dd").format(curDate);
        } else {
            // Otherwise the stored month, kept in yyyy年MM月 form, is converted to the yyyy-MM-dd
            // form that is handed to the picker as its starting date.
            time = DateUtils.formatTime(DateUtils.parseToMillis(text, "yyyy" + "年" + "MM" + "月"), "yyyy-MM-dd");
        }
        showDatePickerDialog(fragment.getActivity(), "选择日期", time, new DateUtils.ChoseDateListener2() {
            @Override
            public void onDateChosen(long date, String time) {
                // These checks apply only to dual rows. A start later than the end, an end earlier
                // than the start, or an end later than now each shows a toast and leaves the item
                // unchanged. other is parsed in the same yyyy年MM月 form the values are stored in.
                if (dual && type == TYPE_INPUT && date > DateUtils.parseToMillis(other, "yyyy" + "年" + "MM" + "月")) {
                    ToastUtils.show(fragment.getActivity(), "开始时间不得晚于结束时间");
                } else if (dual && type == TYPE_DATE && date < DateUtils.parseToMillis(other, "yyyy" + "年" + "MM" + "月")) {
                    ToastUtils.show(fragment.getActivity(), "结束时间不得早于开始时间");
                } else if (dual && type == TYPE_DATE && date > System.currentTimeMillis()) {
                    ToastUtils.show(fragment.getActivity(), "结束时间不得晚于当前时间");
                } else {
                    // Here, time is the callback's parameter, not pickDate's local variable, and
                    // it is reused to hold the formatted month.
                    time = DateUtils.formatTime(date, "yyyy年MM月");
                    // "yyyy年" takes indexes 0 to 4, so index 5 is the first month digit. For
                    // YYYY年06月, dropping index 5 gives YYYY年6月.
                    if (!TextUtils.isEmpty(time) && time.length() > 6 && time.charAt(5) == '0') {//将06月改为6月
                        time = time.substring(0, 5) + time.substring(6);
                    }
                    // Both ends mark the item changed. The first end writes value and display
                    // value; the second writes text and secondText, which bindItem reads back as
                    // getText for the second field.
                    item.setChanged(true);
                    switch (type) {
                        case TYPE_INPUT:
                            item.setValue(time);
                            item.setDisplayValue(time);
                            holder.getValueView().setText(time);
                            break;
                        case TYPE_DATE:
                            item.setText(time);
                            item.setSecondText(time);
                            holder.getValueView2().setText(time);
                            break;
                    }
                }
            }
        });
    }


    /**
     * Holds the row's two value fields, each with a container and an icon. bindItem uses the icon
     * as a click target and toggles the second container's visibility.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final View container;
        @NonNull
        private final EditText valueView;
        @NonNull
        private final ImageView clearIcon;
        @NonNull
        private final View container2;
        @NonNull
        private final EditText valueView2;
        @NonNull
        private final ImageView clearIcon2;

        @NonNull
        public View getContainer() {
            return container;
        }

        @NonNull
        public EditText getValueView() {
            return valueView;
        }

        @NonNull
        public ImageView getClearIcon() {
            return clearIcon;
        }

        @NonNull
        public View getContainer2() {
            return container2;
        }

        @NonNull
        public EditText getValueView2() {
            return valueView2;
        }

        @NonNull
        public ImageView getClearIcon2() {
            return clearIcon2;
        }

        ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_value);
            valueView = (EditText) itemView.findViewById(R.id.tv_value);
            clearIcon = (ImageView) itemView.findViewById(R.id.iv_value);
            container2 = itemView.findViewById(R.id.ll_value2);
            valueView2 = (EditText) itemView.findViewById(R.id.tv_value2);
            clearIcon2 = (ImageView) itemView.findViewById(R.id.iv_value2);
        }
    }

    /**
     * Builds and shows a DatePickerPopWin with the given title, preset to time in yyyy-MM-dd form,
     * with an empty cancel label and a bounded year range. The picked dateDesc is parsed back to
     * millis as yyyy-MM-dd and passed, together with the string, to listener; a null listener just
     * ignores the pick.
     */
    public static void showDatePickerDialog(Activity activity, String title, String time, final DateUtils.ChoseDateListener2 listener) {
        final DatePickerPopWin pickerPopWin;
        pickerPopWin = new DatePickerPopWin.Builder(activity,
                new DatePickerPopWin.OnDatePickedListener() {
                    @Override
                    public void onDatePicked(int year, int month, int day,
                                  String dateDesc) {
                        if (listener != null) {
                            listener.onDateChosen(DateUtils.parseToMillis(dateDesc, "yyyy-MM-dd"), dateDesc);
                        }
                    }
                })
                .textConfirm("完成").textCancel("").title(title).btnTextSize(16).viewTextSize(20)
                .colorCancel(Color.parseColor("#333333")).colorConfirm(Color.parseColor("#333333"))
                .minYear(1900).maxYear(2099).dateChose(time).pickerMode(4).build();

        pickerPopWin.show(activity);
    }

}
