/*
 * Lets the user pick one member from a department list and then, depending on the launch type,
 * return that contact, forward a message to them or share an image with them. start packs the
 * title, type, choose_self flag, message and path into a map for LsSimpleBackActivity.
 * readArguments reads them back from the activity intent before the parent reads its own. bindData
 * wires a selectable MyDepartmentAdapter whose selection callback runs the chosen action half a
 * second later. The page closes itself when a contact_close event with status 3 arrives.
 */
package cn.fenletro.hrbp.feature.contact.select.single;

import android.app.Activity;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.feature.contact.home.MyDepartmentFragment;
import cn.fenletro.hrbp.feature.contact.supprot.MyDepartmentAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DepartmentSingleSelectFragment extends MyDepartmentFragment {
    public static final String EXTRA_TITLE = "title";

    private String title;
    private int type;
    private String message;
    private String path;
    /**
     * Created on the first selection and reused for every later one.
     */
    private ContactSingleSelectClickListener singleSelectClickListener;

    public static void start(Activity activity, String title, int type, boolean chooseSelf, String message, String path) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_TITLE, title);
        map.put("type", type);
        map.put("choose_self", chooseSelf);
        map.put("message", message);
        map.put("path", path);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.DEPARTMENT_SINGLE_SELECT);
    }

    @Override
    protected void readArguments() {
        title = getActivityIntent().getStringExtra(EXTRA_TITLE);
        // Defaults to 0 when the extra is missing, which matches no case in the selection switch,
        // so a tap then only toggles the checkbox.
        type = getActivityIntent().getIntExtra("type", 0);
        message = getActivityIntent().getStringExtra("message");
        path =  getActivityIntent().getStringExtra("path");
        super.readArguments();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setTitle(title);
    }

    @Override
    protected void bindData() {
        // entity must be a ContactList here; the adapter is built from its list and made
        // selectable, so each row shows a checkbox and reports taps.
        adapter = new MyDepartmentAdapter(listView, ((ContactList) entity).getList(), R.layout.item_my_department);
        adapter.setSelectable(true);
        adapter.setMemberSelectedListener(new MyDepartmentAdapter.OnMemberSelectedListener() {
            @Override
            public void onMemberSelected(final ContactList.Contact contact) {
                if (singleSelectClickListener == null) {
                    singleSelectClickListener = new ContactSingleSelectClickListener();
                }
                // The adapter has already flipped the contact's selected state and called
                // notifyDataSetChanged before this callback, so the 500 ms delay lets that redraw
                // happen before the action starts.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 1 选择联系人，2 转发消息，3 分享
                        switch (type) {
                            case 1:
                                singleSelectClickListener.returnContactResult(activity, contact);
                            break;
                            case 2:
                                singleSelectClickListener.confirmForward(activity, contact, DepartmentSingleSelectFragment.this.message);
                            break;
                            case 3:
                                singleSelectClickListener.shareContact(activity, adapter, contact, path);
                            break;
                        }
                    }
                }, 500);
            }
        });
        listView.setAdapter(adapter);

        // 条目点击交由适配器处理
        listView.setOnItemClickListener(null);
        // The heading is the department name, then 全员, the row count and 人; with 12 members it
        // ends in 全员12人.
        departmentTitle.setText(departmentName + "全员" + listView.getAdapter().getCount() + "人");
        emptyLayout.setErrorType(listView.getAdapter().getCount() == 0 ? 3 : 4);
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }


    /**
     * Runs on the main thread for each contact_close event; only status 3 closes this page, and
     * the group select page posts exactly that after a confirmed forward or share.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "contact_close")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        if (busBean.getStatus() == 3) {
            goBack();
        }

    }
}
