/*
 * Shows a contact list for picking several people, where row 0 is a pinned header holding one
 * button and every later row is a contact with a check mark. Tapping a row flips that contact's
 * selected flag, then refreshSelectState recounts the selected contacts into selectState, and
 * notifyDataSetChanged redraws the header to match. Tapping the header sets selectState first, and
 * then applySelectionToAll copies it onto every contact. Both paths report to the optional
 * ContactSelectedListener: a single contact comes with ACTION_ALL or ACTION_NONE, and a bulk
 * change comes with ACTION_SELECT_ALL or ACTION_DESELECT_ALL and a null contact.
 */
package cn.fenletro.hrbp.im.choose.support;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.ui.base.PinnedSectionListView.PinnedSectionListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.ArrayList;
import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 类描述：多选联系人Adapter
 */
public class ContactMultipleChooseAdapter extends LsBaseListAdapter<Contact> implements PinnedSectionListAdapter {

    /**
     * Optional; each notification is skipped while it is null.
     */
    private ContactSelectedListener selectedListener;

    public static final int TYPE_ITEM = 0; // 普通Item View
    public static final int TYPE_HEAD = 1; // 头部全选按钮

    public static final int STATE_NONE = 0; // 当前状态，未选中任何Item
    public static final int STATE_ALL = 1; // 当前状态，全部选中
    public static final int STATE_PART = 2; // 当前状态，部分选中

    /**
     * Codes passed to ContactSelectedListener: the first two describe one row that was selected or
     * cleared, and the last two describe a change applied to every contact.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_ALL = 1;
    public static final int ACTION_SELECT_ALL = 4;
    public static final int ACTION_DESELECT_ALL = 3;

    /**
     * Summary of the contacts' flags that drives the header button. It is kept in step by
     * refreshSelectState and the header click, or set from outside through setSelectState.
     */
    protected int selectState = STATE_NONE;

    /**
     * init mListView and mDatas
     *
     * @param abslistview {@link AbsListView}
     * @param datas       数据
     * @param layoutResId 布局ID
     */
    public ContactMultipleChooseAdapter(AbsListView abslistview, Collection<Contact> datas, int layoutResId) {
        super(abslistview, datas, layoutResId);
    }

    public int getSelectState() {
        return selectState;
    }

    /**
     * Only the stored value changes here. Callers need notifyDataSetChanged for the header to show
     * it, and the contacts' own flags are not touched.
     */
    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }

    public void setSelectedListener(ContactSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // getItemViewType makes position 0 the header and every other position a contact row.
        switch (getItemViewType(position)) {
            case TYPE_HEAD:
                HeadViewHolder headViewHolder;
                // Because getViewTypeCount reports two types, a recycled convertView handed in for
                // position 0 is a header view, so its tag can be cast to HeadViewHolder.
                if (convertView == null) {
                    headViewHolder = new HeadViewHolder();
                    convertView = View.inflate(parent.getContext(), R.layout.v_contact_multiple_head, null);
                    headViewHolder.selectButton = (TextView) convertView.findViewById(R.id.btn_select);
                    convertView.setTag(headViewHolder);
                } else {
                    headViewHolder = (HeadViewHolder) convertView.getTag();
                }
                // The button look is rebuilt on every bind from selectState alone. NONE and PART
                // share a label and differ only in background, while ALL gets another label, text
                // color and background.
                switch (selectState) {
                    case STATE_NONE:
                        headViewHolder.selectButton.setText("全选");
                        headViewHolder.selectButton.setTextColor(Color.WHITE);
                        headViewHolder.selectButton.setBackgroundResource(R.drawable.bg_contact_choose_all);
                        break;
                    case STATE_PART:
                        headViewHolder.selectButton.setText("全选");
                        headViewHolder.selectButton.setTextColor(Color.WHITE);
                        headViewHolder.selectButton.setBackgroundResource(R.drawable.bg_contact_choose_part);
                        break;
                    case STATE_ALL:
                        headViewHolder.selectButton.setText("全消");
                        headViewHolder.selectButton.setTextColor(Color.DKGRAY);
                        headViewHolder.selectButton.setBackgroundResource(R.drawable.bg_attendance_route);
                        break;
                }
                // A fresh listener is attached on each bind, and it reads selectState at click
                // time rather than at bind time.
                headViewHolder.selectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectState changes before applySelectionToAll because that loop reads
                        // it to set each contact. From NONE or PART every contact becomes selected
                        // and the listener gets ACTION_SELECT_ALL; from ALL every contact is
                        // cleared and it gets ACTION_DESELECT_ALL.
                        switch (selectState) {
                            case STATE_PART:
                            case STATE_NONE:
                                selectState = STATE_ALL;
                                applySelectionToAll(ACTION_SELECT_ALL);
                                break;
                            case STATE_ALL:
                                selectState = STATE_NONE;
                                applySelectionToAll(ACTION_DESELECT_ALL);
                                break;
                        }
                    }
                });
                break;
            case TYPE_ITEM:
                // Contact rows are bound here rather than in convert, which stays empty.
                final Contact contact = getItem(position);
                AdapterHolder adapterHolder = AdapterHolder.a(convertView, parent, mLayoutId, position);
                ((CircleTextImageView) adapterHolder.a(R.id.ctiv_icon)).setAvatar(contact.getId(), contact.getAvatar_img(), contact.getName());
                adapterHolder.a(R.id.tv_name, contact.getName());
                adapterHolder.a(R.id.tv_type, contact.getOrganize_name());
                // Position 0 is the header, so only the first contact row, at position 1, has its
                // divider hidden.
                adapterHolder.a(R.id.v_divider).setVisibility(position < 2 ? View.GONE : View.VISIBLE);
                final TextView checkBox = (TextView) adapterHolder.a(R.id.cb_select);
                checkBox.setSelected(contact.isSelected());
                adapterHolder.a(R.id.ll_bg).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check view was set from this same contact at bind time, so negating
                        // its state flips the contact's flag.
                        contact.setSelected(!checkBox.isSelected());
                        checkBox.setSelected(contact.isSelected());
                        // The recount must come before notifyDataSetChanged so the header redraws
                        // with the new state. For example, selecting the last unchecked contact
                        // moves PART to ALL.
                        refreshSelectState();
                        notifyDataSetChanged();
                        if (selectedListener != null) {
                            selectedListener.onSelectionChanged(contact.isSelected() ? ACTION_ALL : ACTION_NONE, contact);
                        }
                    }
                });
                convertView = adapterHolder.b();
                break;
        }
        return convertView;
    }

    static class HeadViewHolder {
        TextView selectButton;
    }

    /**
     * Runs only after the header click has set selectState. Every contact from index 1 on is
     * selected when that state is ALL and cleared otherwise; then the list redraws and the
     * listener hears the action with no contact.
     */
    private void applySelectionToAll(int action) {
        ArrayList<Contact> datas = (ArrayList<Contact>) this.c;
        // 第0项为头部，从1开始
        for (int i = 1, N = datas.size(); i < N; i++) {
            Contact contacter = (Contact) datas.get(i);
            contacter.setSelected(this.selectState == STATE_ALL);
        }
        this.notifyDataSetChanged();
        if (selectedListener != null) {
            selectedListener.onSelectionChanged(action, null);
        }
    }

    /**
     * Counting starts at index 1 because index 0 is the header. With N = 5 (header plus four
     * contacts), a count of 0 gives NONE, 1 to 3 give PART, and 4 gives ALL. The count never
     * exceeds N - 1, so one branch always applies, and an empty list gives NONE.
     */
    public void refreshSelectState() {
        ArrayList<Contact> datas = (ArrayList<Contact>) this.c;
        int count = 0, N = datas.size();
        // 第0项为头部，从1开始统计
        for (int i = 1; i < N; i++) {
            Contact contacter = (Contact) datas.get(i);
            count = contacter.isSelected() ? count + 1 : count;
        }
        if (count == 0) {
            selectState = STATE_NONE;
        } else if (count < N - 1) {
            selectState = STATE_PART;
        } else if (count == N - 1) {
            selectState = STATE_ALL;
        }
    }

    @Override
    public void convert(AdapterHolder adapterHolder, Contact item, boolean isScrolling, int position) {

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, matching the loops that skip index 0 of the data.
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }


    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only the header type is reported as pinned.
        return viewType == TYPE_HEAD;
    }

    /**
     * 监听Adapter单个Item选择状态修改事件
     */
    public interface ContactSelectedListener {
        /**
         * action is one of the ACTION codes. contact is the toggled row for ACTION_ALL and
         * ACTION_NONE, and null for the bulk actions.
         */
        public void onSelectionChanged(int action, Contact contact);
    }
}
