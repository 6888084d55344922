/*
 * Reuses the multi-select contact picker to create a chat group. The title bar's right button
 * opens a name dialog. On confirm, the selected employee ids, plus the current user, are posted to
 * /im_group_create; on success the new group's chat opens and the page closes. A response code of
 * -2 shows an offline alert and retries the same request after login finishes.
 */
package cn.fenletro.hrbp.feature.contact.select.multi;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList.Contact;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.contact.CreateGroupDialog;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactMultiSelectCreateFragment extends ContactMultiSelectFragment {
    public static void startCreate(Activity from, boolean choose) {
        Map<String, Object> data = new HashMap<>();
        data.put("title", "选择联系人");
        data.put("show_top", false);
        data.put("choose_self", choose);
        LsSimpleBackActivity.start(from, data, SimpleBackPage.CONTACT_MULTI_CREATE);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Registered after super.initView, which had set a right-click listener that returns the
        // selection. This one starts group creation instead.
        getTitleBuilder().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEmployees();
            }
        });
    }

    /**
     * Despite the name, this only shows the group-name dialog. It is private, so it does not
     * override the superclass's private loadEmployees, which resizes the selected strip.
     */
    private void loadEmployees() {
        CreateGroupDialog dialog = new CreateGroupDialog();
        dialog.showDialog(getFragmentManager(), new CreateGroupDialog.OnDismissListener() {
            @Override
            public void onConfirm(String text) {
                createGroup(text);
            }
        });
    }

    /**
     * Both checks return before any request is sent. An empty name is rejected first, then an
     * empty member list, so a group is never created with only the creator in it.
     */
    private void createGroup(final String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.show(activity, "群组名称不能为空！");
            return;
        }

        List<Integer> groupIds = new ArrayList<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            Contact contact = selectedContacts.get(i);
            groupIds.add(contact.getId());
        }
        if (groupIds.isEmpty()) {
            ToastUtils.show(activity, "群组成员不能为空！");
            return;
        }
        // The current user's id is appended when it is not already among the selected members, so
        // the creator always ends up in the posted employee_ids. For example, a selection of ids
        // [4, 9] by user 2 posts [4, 9, 2].
        if (!groupIds.contains(UserManager.getEmployeeId2())) {
            groupIds.add(Integer.valueOf(UserManager.getEmployeeId2()));
        }

        Map<String, Object> params = new HashMap<>();
        params.put("group_type", "1");
        params.put("group_name", groupName);
        params.put("employee_ids", groupIds);
        // The loading dialog opened here is closed in onCompleted. It therefore closes after
        // success, a server error or a parse failure.
        showLoadingDialog();
        DataManage.request("/im_group_create", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String responseInfo) {
                super.onNext(responseInfo);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(responseInfo);
                    if (response.getCode() == 0) {
                        ToastUtils.show(activity, "创建成功!");
                        // The group id is read from the response's data object. optString yields
                        // an empty string when the group_id key is missing, and that empty id
                        // would still be passed to openGroupChat.
                        JSONObject json = (JSONObject) response.getData();
                        String groupId = json.optString("group_id");
                        DemoHelper.openGroupChat(ContactMultiSelectCreateFragment.this, groupId);
                        goBack();
                    } else {
                        // On -2 the offline alert's listener calls createGroup again with the same
                        // name, once login finishes. The message toast below is shown as well, for
                        // -2 and for every other non-zero code.
                        if (response.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    createGroup(groupName);
                                }
                            });
                        }
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                dismissDialog();
            }
        });
    }

}
