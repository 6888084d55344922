/*
 * Extends the contact list adapter with selection. In checkbox mode each contact row toggles its
 * own selected flag and reports the contact; without checkboxes a tap just reports the contact.
 * chooseSelf and the current user's id decide whether the signed-in user's row can be picked.
 * getItems drops headings and the entry with id 99999, so callers see only the other contact rows.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 用于联系人选择
 */
public class ContactSelectAdapter extends ContactAdapter {

    private ContactSelectedListener selectedListener;
    private boolean showCheckBox;
    /**
     * Read once when the adapter is created, then compared with each contact id during binding.
     */
    private int currentUserId = UserManager.getEmployeeId2();
    /**
     * False by default, so the current user's row is greyed and not clickable unless
     * setChooseSelf(true) is called before the rows bind.
     */
    private boolean chooseSelf;

    public void setChooseSelf(boolean chooseSelf) {
        this.chooseSelf = chooseSelf;
    }

    public void setSelectedListener(ContactSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Uses checkbox mode.
     */
    public ContactSelectAdapter(AbsListView view, Collection<ContactList.Contact> data, int layoutRes) {
        this(view, data, layoutRes, true);
    }


    public ContactSelectAdapter(AbsListView view, Collection<ContactList.Contact> data, int layoutRes, boolean showCheckBox) {
        super(view, data, layoutRes);
        this.showCheckBox = showCheckBox;
    }

    @Override
    public void bindView(AdapterHolder holder, final ContactList.Contact contact, boolean isScrolling, int position) {
        CircleTextImageView imageView = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        imageView.setAvatar(contact.getId(), contact.getAvatar_img(), contact.getName());
        // The avatar is hidden only for a contact whose id is 99999.
        imageView.setVisibility(contact.getId() == 99999 ? View.GONE : View.VISIBLE);
        holder.a(R.id.tv_name, contact.getName());
        holder.a(R.id.v_divider).setVisibility(position >= 1 && getItem(position - 1).getType() != 1 ? View.VISIBLE : View.GONE);
        ViewGroup contentView = (ViewGroup)holder.a(R.id.ll_bg);
        // Checkbox mode keeps zero padding; the branch without checkboxes replaces it with 24 px
        // on the left.
        contentView.setPadding(0, 0, 0, 0);

        if (showCheckBox) {
            holder.a(R.id.rl_select).setVisibility(View.VISIBLE);
            final TextView checkBox = (TextView) holder.a(R.id.cb_select);
            // 不允许选择自己时，当前用户显示为不可选
            if (!chooseSelf && currentUserId == contact.getId()) {
                checkBox.setBackgroundResource(R.mipmap.icon_choose_gray);
                contentView.setOnClickListener(null);
            } else {
                checkBox.setBackgroundResource(R.drawable.choose_selector);
                checkBox.setSelected(contact.isSelected());
                if (selectedListener != null) {
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new state is the inverse of what the checkbox shows. It is
                            // written to the contact first, so notifyDataSetChanged rebinds the
                            // row from the updated contact before the listener sees it.
                            contact.setSelected(!checkBox.isSelected());
                            checkBox.setSelected(contact.isSelected());
                            notifyDataSetChanged();
                            selectedListener.onContactSelected(contact);
                        }
                    });
                }
            }

        } else {

            contentView.setPadding(24, 0, 0, 0);
            if (selectedListener != null) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without checkboxes nothing is toggled; the listener receives the contact
                        // unchanged.
                        selectedListener.onContactSelected(contact);
                    }
                });
            }
        }
    }

    /**
     * Builds a new list on each call, keeping only type 0 items whose id is not 99999; for
     * [heading A, Alice 5, entry 99999, Bob 7] it returns [Alice, Bob]. Changing the returned list
     * leaves the adapter's data alone, though the contact objects are shared.
     */
    @Override
    public List<ContactList.Contact> getItems() {
        List<ContactList.Contact> result = new ArrayList<>();
        List<ContactList.Contact> contacts = super.getItems();
        for (int i = 0; i < contacts.size(); i++) {
            ContactList.Contact contact = contacts.get(i);
            if (contact.getType() == 0 && contact.getId() != 99999) {
                result.add(contact);
            }
        }
        return result;
    }

    public interface ContactSelectedListener {
        void onContactSelected(ContactList.Contact contact);
    }
}
