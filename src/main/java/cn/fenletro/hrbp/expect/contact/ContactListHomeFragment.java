/*
 * Top-level address book list with a letter side bar. After the parent binds the contacts, it
 * records the letter and list index of each row of type 1, plus a fixed "部门" entry at 0, and gives
 * the letters to the side bar. Touching a letter scrolls the list to the stored index.
 */
package cn.fenletro.hrbp.expect.contact;

import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.widget.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 通讯录首页列表，带字母侧边栏
 */
public class ContactListHomeFragment extends ContactListFragment implements SideBar.OnTouchingLetterChangedListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact_home_list;
    }

    @BindView(id = R.id.sidebar)
    private SideBar mSideBar;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        mSideBar.setOnTouchingLetterChangedListener(this);
    }

    private Map<String, Integer> letterIndex = new HashMap<>();

    @Override
    protected void bindData() {
        super.bindData();
        letterIndex = new HashMap<>();
        List<String> letter = new ArrayList<>();
        List<ContactList.Contact> contacts = ((ContactList) data).getList();
        letter.add("部门");
        // List positions count the head view first, so 0 is the header that holds the departments.
        letterIndex.put("部门", 0);
        for (int i = 0; i < contacts.size(); i++) {
            ContactList.Contact c = contacts.get(i);
            if (c.getType() == 1) {
                letter.add(c.getLetter());
                // A letter that occurs twice keeps the later index in the map but appears twice on
                // the side bar.
                letterIndex.put(c.getLetter(), i);
            }
        }
        mSideBar.setLetters(letter);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        int index = letterIndex.get(s);
        contactList.setSelection(index);
    }
}
