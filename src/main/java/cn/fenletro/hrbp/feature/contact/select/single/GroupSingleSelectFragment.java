/*
 * Lets the user pick one group and then forward a message to it or share an image with it, as
 * chosen by the type passed to start. start and readArguments carry the title, type, message and
 * path through the activity intent the same way the department page does. createAdapter supplies a
 * selectable MyGroupAdapter whose selection callback waits 500 ms and then calls
 * confirmForwardToGroup for type 2 or showShareDialog for type 3. Both actions, once confirmed,
 * post an AndroidBUSBean with status 3 under the contact_close tag. acceptEventBus, here and on
 * the department page, answers that event by going back.
 */
package cn.fenletro.hrbp.feature.contact.select.single;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.feature.contact.home.MyGroupFragment;
import cn.fenletro.hrbp.feature.contact.supprot.MyGroupAdapter;
import cn.fenletro.hrbp.feature.dialog.ShareDialog;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GroupSingleSelectFragment extends MyGroupFragment {
    public static final String EXTRA_TITLE = "title";

    private String title;
    private int type;
    private String message;
    private String path;

    public static void start(Activity activity, String title, int type, boolean chooseSelf, String message, String path) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_TITLE, title);
        map.put("type", type);
        map.put("choose_self", chooseSelf);
        map.put("message", message);
        map.put("path", path);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.GROUP_SINGLE_SELECT);
    }

    @Override
    protected void readArguments() {
        title = getActivityIntent().getStringExtra(EXTRA_TITLE);
        // Only 2 and 3 have actions here; 1, or the default 0 when the extra is absent, leaves a
        // tap with just the checkbox toggled.
        type = getActivityIntent().getIntExtra("type", 0);
        message = getActivityIntent().getStringExtra("message");
        path = getActivityIntent().getStringExtra("path");
        super.readArguments();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setTitle(title);
    }

    @Override
    protected LsBaseListAdapter createAdapter() {
        // Starts with an empty list; the listener below captures this adapter so the share dialog
        // can refresh it on cancel.
        final MyGroupAdapter adapter = new MyGroupAdapter(listView, new ArrayList<GroupList.Group>(), R.layout.item_my_group);
        adapter.setSelectable(true);
        adapter.setGroupSelectedListener(new MyGroupAdapter.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(final GroupList.Group group) {
                // Runs after the adapter has already toggled the group and called
                // notifyDataSetChanged; the 500 ms delay lets the list redraw before a dialog
                // opens.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 2 转发消息，3 分享
                        switch (type) {
                            case 2:
                                confirmForwardToGroup(activity, group, message);
                            break;
                            case 3:
                                showShareDialog(activity, adapter, group, path);
                            break;
                        }
                    }
                }, 500);
            }
        });
        return adapter;
    }

    public void confirmForwardToGroup(final Activity activity, final GroupList.Group group, final String message) {
        // A null message shows no popup, so the tap only toggles the checkbox.
        if (message != null) {
            final String groupId = group.getGroup_id();
            SimplePopup.show(activity, "温馨提示", "是否转发该消息?", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards first, then posts the close event, so every page listening
                            // on contact_close for status 3 goes back, this one included.
                            DemoHelper.forwardMessage(activity, groupId, message);
                            //返回到最初的联系人页面
                            EventBus.getDefault().post(new AndroidBUSBean(3), "contact_close");
                        }
                    },
                    "取消", null
            );
        }
    }

    public void showShareDialog(final Activity activity, final LsBaseListAdapter adapter, final GroupList.Group group, final String path) {
        String group_name = group.getGroup_name();
        // A null or empty path opens no dialog; otherwise the file at path is decoded into a
        // bitmap preview shown beside the group name.
        if (!TextUtils.isEmpty(path)) {
            new ShareDialog(activity).setContent(group_name, BitmapFactory.decodeFile(path), new ShareDialog.OnShareClickListener() {
                @Override
                public void onConfirm() {
                    // Sends the image file at path to the group id, then closes the select pages
                    // through the same event a forward uses.
                    DemoHelper.sendImageMessage(true, group.getGroup_id(), path);
                    EventBus.getDefault().post(new AndroidBUSBean(3), "contact_close");
                }

                @Override
                public void onCancel() {
                    // Clears the selection the adapter toggled on tap and redraws, so the checkbox
                    // reads unchecked again.
                    group.setSelected(false);
                    adapter.notifyDataSetChanged();
                }
            }).show();
        }
    }

    /**
     * Left empty so list item clicks do nothing; selection comes only from the adapter's row click
     * listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }


    @Override
    @Subscriber(mode = ThreadMode.MAIN, tag = "contact_close")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        if (busBean.getStatus() == 3) {
            goBack();
        }

    }
}
