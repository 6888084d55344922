/*
 * Shows a bottom dialog for entering an approval reason and collecting contacts, in a carbon-copy,
 * countersign or copy-only mode. showDialog stores the mode, a contact list and a listener before
 * showing, and the view reads them when it is built. The add button opens a contact picker; its
 * result arrives in onActivityResult and is merged into that same list, skipping duplicate ids.
 * Confirm checks the input in countersign mode, hides the keyboard, and after 200 ms passes the
 * reason and list to the listener, then dismisses. The keyboard is requested on open and again on
 * resume while pendingFocus is set.
 */
package cn.fenletro.hrbp.feature.approval.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectFragment;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.BackEditText;
import cn.fenletro.hrbp.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class ApprovalDialog extends DialogFragment
        implements View.OnClickListener {

    /**
     * Any other mode value leaves the texts at their layout defaults; everything else behaves as
     * in carbon-copy mode.
     */
    public static final int MODE_CC = 1;
    public static final int MODE_COUNTERSIGN = 2;
    public static final int MODE_CC_ONLY = 3;

    private View rootView;

    private TextView titleView;

    private TextView copyLabel; //抄送
    private TextView addButton; //添加抄送人\添加加签人

    private BackEditText reasonEdit;  //审批理由

    private TextView confirmButton;

    private ViewGroup copyContainer; //抄送人容器
    private HorizontalListView copyList; //抄送人列表

    private View bgView;
    private int mode;

    public interface OnAgreeListener {
        void onAgree(String reason, List<ContactList.Contact> selectedContacts);
    }
    private OnAgreeListener agreeListener;

    /**
     * Set when the keyboard is requested and cleared when it is hidden; onResume asks for the
     * keyboard again while it is set.
     */
    private boolean pendingFocus;

    private CopySelectAdapter copyAdapter;
    /**
     * Replaced by the caller's list in showDialog. Additions and removals here change that list
     * object directly, so the caller sees them.
     */
    private List<ContactList.Contact> selectedContacts = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        // Re-created by the system, the dialog has lost its caller's texts and listener, so it
        // closes rather than take a reason that would go nowhere.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_approval, container, false);
        bgView = rootView.findViewById(R.id.ll_bg);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        addButton.setVisibility(View.VISIBLE);

        copyContainer = (ViewGroup) rootView.findViewById(R.id.ll_copy);
        // The contact row stays hidden until at least one contact is present.
        copyContainer.setVisibility(selectedContacts.size() > 0 ? View.VISIBLE : View.GONE);

        copyLabel = (TextView) rootView.findViewById(R.id.tv_copy_to);

        copyList = (HorizontalListView) rootView.findViewById(R.id.lv_copy);
        copyAdapter = new CopySelectAdapter();
        copyList.setAdapter(copyAdapter);
        copyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tapped contact is removed only if it is flagged selected. Contacts merged in
                // onActivityResult are always flagged, but contacts passed in by the caller keep
                // their own flag.
                ContactList.Contact contact = selectedContacts.get(i);
                if (contact.isSelected()) {
                    selectedContacts.remove(i);
                    copyAdapter.notifyDataSetChanged();
                }
            }
        });

        reasonEdit = (BackEditText) rootView.findViewById(R.id.edt_reason);
        // Back on the edit text closes the dialog with the keyboard hidden; returning false lets
        // the event continue.
        reasonEdit.setBackListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    closeDialog();
                }
                return false;
            }
        });

        confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        switch (mode) {
            case MODE_CC:
                titleView.setText("审批意见");
                addButton.setText("添加抄送人");
                copyLabel.setText("抄送");
                reasonEdit.setHint("请填写同意理由");
                break;
            case MODE_COUNTERSIGN:
                titleView.setText("审批意见");
                addButton.setText("添加加签人");
                copyLabel.setText("加签给：");
                reasonEdit.setHint("请填写理由");
                break;
            case MODE_CC_ONLY:
                titleView.setText("审批意见");
                addButton.setText("");
                copyLabel.setText("抄送");
                reasonEdit.setHint("请填写理由");
                break;
        }
        // 弹出键盘
        showKeyboard();

        // Unlike the check-detail dialog, the height here fills the screen instead of wrapping the
        // content.
        Window window = this.getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp2 = window.getAttributes();
        lp2.gravity = Gravity.BOTTOM;
        lp2.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp2.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp2);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == addButton.getId()) { //选择抄送信息
            // The picker is started with this fragment, so its result comes back to
            // onActivityResult; the picker title depends on the mode.
            ContactMultiSelectFragment.startMultiSelect(ApprovalDialog.this, mode == MODE_COUNTERSIGN ? "选择加签人" : "添加抄送人", true);
        } else if (id == confirmButton.getId()) {
            final String reason = reasonEdit.getText().toString();
            // Only countersign requires a reason and at least one contact; the other modes accept
            // an empty reason and no contacts.
            if (mode == MODE_COUNTERSIGN) {//加签
                if (TextUtils.isEmpty(reason)) {
                    ToastUtils.show(getActivity(),"请输入意见");
                    return;
                }
                if (selectedContacts == null || selectedContacts.size() == 0) {
                    ToastUtils.show(getActivity(),"请选择加签人");
                    return;
                }
            }
            hideKeyboard(getActivity());
            // Made unclickable so a second tap during the 200 ms delay cannot call onAgree twice;
            // the delay also lets the keyboard hide before dismissal.
            confirmButton.setClickable(false);
            confirmButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (agreeListener != null) {
                        agreeListener.onAgree(reason, selectedContacts);
                    }
                    dismiss();
                }
            }, 200);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1011 with a non-empty "selected" list is merged; the request code is
        // not checked.
        if (resultCode == 1011) {
            if (data != null) {
                ArrayList<ContactList.Contact> contacts = data.getParcelableArrayListExtra("selected");
                if (contacts != null && contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        boolean isEnable = true;
                        ContactList.Contact contact = contacts.get(i);
                        // Duplicates are found by id: with ids [5, 7] already present and [7, 9]
                        // picked, only 9 is added and flagged selected.
                        for (int j = 0; j < selectedContacts.size(); j++) {
                            if (selectedContacts.get(j).getId() == contact.getId()) {
                                isEnable = false;
                                break;
                            }
                        }
                        if (isEnable) {
                            contact.setSelected(true);
                            selectedContacts.add(contact);
                        }
                    }
                    copyAdapter.notifyDataSetChanged();
                    if (selectedContacts.size() > 0) {
                        copyContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        // The base handler runs for every result, merged or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showKeyboard() {
        // Posted to the edit text's queue 100 ms later, so it runs after onCreateView has
        // returned; the application context supplies the input method service.
        reasonEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingFocus = true;
                reasonEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) AppContext.getInstance()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(reasonEdit, 0);
            }
        }, 100);
    }

    private void hideKeyboard(Activity activity) {
        // With no window token the call does nothing, and pendingFocus keeps its value.
        if (reasonEdit != null && reasonEdit.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(reasonEdit.getWindowToken(), 0);
            pendingFocus = false;
        }
    }

    /**
     * Hides the keyboard first, then dismisses 200 ms later through the confirm button's message
     * queue.
     */
    private void closeDialog() {
        hideKeyboard(getActivity());
        confirmButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }

    /**
     * 以弹窗方式显示
     * @param manager 页面容器
     */
    public void showDialog(FragmentManager manager, int mode, List<ContactList.Contact> selectedContacts, OnAgreeListener listener) {
        // Must be used instead of show so that mode, list and listener are in place before
        // onCreateView. The list must be non-null, because the adapter and onActivityResult call
        // size on it.
        this.mode = mode;
        this.selectedContacts = selectedContacts;
        this.agreeListener = listener;
        show(manager, "dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the keyboard back after the dialog resumes, if it had not been hidden on purpose.
        if (pendingFocus) {
            showKeyboard();
        }
    }

    /**
     * Reads selectedContacts directly, so notifyDataSetChanged alone refreshes the row; getItem
     * returns the position, not the contact.
     */
    public class CopySelectAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private class ViewHolder {
            private LinearLayout bgLayout;
            private TextView nameView;
            private ImageView deleteIcon;
        }

        public CopySelectAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return selectedContacts.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_copy_select, null);
                holder.bgLayout = (LinearLayout) view.findViewById(R.id.ll_bg);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ContactList.Contact contact = selectedContacts.get(position);
            // The contact's selected flag drives the background, the name state and whether the
            // delete icon shows.
            holder.bgLayout.setSelected(contact.isSelected());

            holder.nameView.setText(contact.getName());
            holder.nameView.setSelected(contact.isSelected());
            holder.deleteIcon.setVisibility(contact.isSelected() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
