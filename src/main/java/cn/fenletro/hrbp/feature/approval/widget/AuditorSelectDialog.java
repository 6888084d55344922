/*
 * Shows the given contacts in a bottom-anchored, full-width DialogFragment and reports one choice.
 * Tapping a contact records it and dismisses the dialog, while the cancel text dismisses it with
 * nothing recorded. onDismiss then passes the recorded contact, or null, to the listener.
 * showWithContacts must supply the list before the view is created, because onCreateView builds
 * the adapter from the contacts field.
 */
package cn.fenletro.hrbp.feature.approval.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.meeting.support.MeetingJoinsAdapter;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.ArrayList;
import java.util.List;

public class AuditorSelectDialog extends DialogFragment
{
    private TwoWayView contactList;
    private TextView cancelView;
    private View rootView;

    private List<ContactList.Contact> contacts = new ArrayList<ContactList.Contact>();
    private ContactList.Contact selectedContact;
    private OnAuditorSelectedListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_auditor_select, container, false);
        contactList = (TwoWayView) rootView.findViewById(R.id.lv_selected);
        // The adapter is built from the contacts field at view creation, so a list passed to
        // showWithContacts after the view exists is not shown.
        MeetingJoinsAdapter adapter = new MeetingJoinsAdapter(contactList, contacts);
        contactList.setAdapter(adapter);
        adapter.setOnItemClickListener(new LsBaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick2(View view, Object model, int position) {
                // position indexes the same list given to the adapter.
                selectedContact = contacts.get(position);
                dismiss();
            }
        });

        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 默认弹出的位置是屏幕中央，这里设置在底部弹出
        Window window = getDialog().getWindow();
        // 去除边框
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 隐藏软键盘
        Utils.hideSoftKeyboard(getActivity());

        // 通知使用者
        if (null != listener) {
            // selectedContact is null when the dialog closes via cancel, back or an outside touch,
            // so listeners must handle null.
            listener.onAuditorSelected(selectedContact);
        }

        super.onDismiss(dialog);
    }

    public void showWithContacts(FragmentManager fragmentManager, List<ContactList.Contact> contactsData,
                                 OnAuditorSelectedListener listener) {
        // Cleared so a pick from an earlier showing is not reported again.
        selectedContact = null;
        contacts = contactsData;
        this.listener = listener;
        show(fragmentManager, "dialog");
    }

    public interface OnAuditorSelectedListener
    {
        void onAuditorSelected(ContactList.Contact contact);
    }
}
