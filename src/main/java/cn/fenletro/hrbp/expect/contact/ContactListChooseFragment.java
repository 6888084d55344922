/*
 * Single-choice contact picker that walks the organization tree: each department tapped opens
 * another chooser one level down for a result, and picking a contact returns its id, avatar, name
 * and organization name with result code 1011. onActivityResult forwards a 1011 result from a
 * deeper chooser and finishes, so the pick travels back through every open level. The search icon
 * appears only at the top level, where organizeId is 0. The choose_self extra, default true,
 * decides whether contacts in the list can be selected.
 */
package cn.fenletro.hrbp.expect.contact;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.expect.contact.supprot.ContactSelectAdapter;
import cn.fenletro.hrbp.expect.contact.supprot.StructureAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人选择
 */
public class ContactListChooseFragment extends ContactListFragment implements ContactSelectAdapter.ContactSelectedListener, StructureAdapter.OnStructureClickListener {
    public static final String KEY_CHOOSE_SELF = "choose_self";

    public static void openChooser(Fragment fromFragment, int organizeId) {
        Map<String, Object> args = new HashMap<>();
        args.put(KEY_ORGANIZE_ID, organizeId);
        args.put(KEY_SHOW_TOP, false); // 不显示顶部的部门信息
        args.put(KEY_TITLE, "名片选择");
        LsSimpleBackActivity.startForResult(fromFragment, args, SimpleBackPage.CONTACT_CHOOSE, 111);
    }

    protected boolean chooseSelf;

    @Override
    protected void loadArguments() {
        // A missing extra means true, so the list stays selectable.
        chooseSelf = getIntent().getBooleanExtra(KEY_CHOOSE_SELF, true);
        super.loadArguments();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        structureText.setVisibility(View.VISIBLE);

        if (organizeId == 0) {
            titleBar().setRightIcon(R.mipmap.icon_home_search).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactChooseSearchFragment.openChooseSearch(ContactListChooseFragment.this);
                }
            });

            Resources res = AppContext.getInstance().getResources();
            int padding = res.getDimensionPixelSize(R.dimen.space_26px);
            int padding2 = res.getDimensionPixelSize(R.dimen.space_24px);
            ImageView imageView = (ImageView) titleBar().getRightView();
            // Widens the right icon view to the icon size plus the horizontal padding on both
            // sides, so the padding does not shrink the icon.
            imageView.getLayoutParams().width = res.getDimensionPixelOffset(R.dimen.space_36px) + padding2 * 2;
            imageView.setPadding(padding2, padding, padding2, padding);
        }
    }

    @Override
    public void onStructureClick(Structure structure) {
        openChooser(this, structure.getId());
    }

    @Override
    protected void bindData() {
        // With sorting on, the first entry of the list is removed before the adapter is built, as
        // in the parent's bindData.
        if (isSort) {
            ((ContactList) data).getList().remove(0);
        }
        ContactSelectAdapter contactAdapter = new ContactSelectAdapter(contactList, ((ContactList) data).getList(), R.layout.item_contact_expect);
        contactAdapter.setSelectable(chooseSelf);
        contactAdapter.setOnContactSelectedListener(this);
        contactList.setAdapter(contactAdapter);
        // Removes the listener set in the parent's initViews, so a tap does not open the employee
        // info page; selection comes through the adapter's listener instead.
        contactList.setOnItemClickListener(null); // 不回调该父类的方法
        totalNumText.setText("全员(" + ((ContactList) data).getSize() + ")人");
    }

    @Override
    public void onContactSelected(final ContactList.Contact contact) {
        // The page stays open for 500 ms after the tap before the result goes back and the
        // activity finishes.
        contactList.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("id", contact.getId());
                intent.putExtra("icon", contact.getAvatar_img());
                intent.putExtra("name", contact.getName());
                intent.putExtra("title", contact.getOrganize_name());
                activity.setResult(1011, intent);
                activity.finish();
            }
        }, 500L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1011) {
            // Other result codes, such as a cancelled deeper page, leave this page open; super
            // still runs in both cases.
            activity.setResult(1011, data);
            activity.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
