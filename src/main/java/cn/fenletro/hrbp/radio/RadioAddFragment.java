/*
 * Builds a broadcast message and posts it to the server. Receivers come from two child pages: the
 * multiple-choice contact picker adds to the list, and the receiver list page returns a possibly
 * trimmed copy that replaces it. After either result, refreshReceivers rebuilds the displayed
 * names, the head count and the comma-joined id string. submit checks receivers, title and content
 * in that order, then posts them with the reply flag. A login-expired code runs the login flow and
 * retries submit.
 */
package cn.fenletro.hrbp.radio;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

public class RadioAddFragment extends LsBaseFragment {

    @BindView(click = true, id = R.id.btn_add)
    private ImageView mBtnAddReceive;
    @BindView(click = true, id = R.id.tv_receive_list)
    private TextView mTvReceiveList;
    @BindView(id = R.id.tv_total)
    private TextView mTvTotal;
    @BindView(id = R.id.edt_title)
    private EditText mEdtTitle;
    @BindView(id = R.id.edt_content)
    private EditText mEdtContent;
    @BindView(click = true, id = R.id.cb_select)
    private TextView mCbSelect;
    @BindView(click = true, id = R.id.rl_commit)
    private ViewGroup mRlCommit;

    // 接收人员
    ArrayList<ContactList.Contact> receivers = new ArrayList<>();

    /**
     * Ids joined with a trailing comma, e.g. "3,7," for ids 3 and 7. submit strips the last comma
     * and sends "[3,7]". It stays null until the first refresh and is empty when the list is
     * empty, and submit rejects both.
     */
    private String receiveIds;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_radio_add;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1011 comes back from the contact picker opened with request 111. Picked contacts are
        // merged into the current list instead of replacing it.
        if (resultCode == 1011) {
            if (data != null) {
                ArrayList<ContactList.Contact> selectedItems = data.getParcelableArrayListExtra("selected");
                if (selectedItems != null) {
                    // A contact is added only if no current receiver has the same id, so picking
                    // someone already listed leaves one entry.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        ContactList.Contact contact = selectedItems.get(i);
                        boolean isNeed = true;
                        for (int j = 0; j < receivers.size(); j++) {
                            ContactList.Contact c = receivers.get(j);
                            if (contact.getId() == c.getId()) {
                                isNeed = false;
                                break;
                            }
                        }
                        if (isNeed) {
                            receivers.add(contact);
                        }
                    }
                    refreshReceivers();
                }
            }
        } else if (resultCode == 1012) {
            ArrayList<ContactList.Contact> receive_list = data.getParcelableArrayListExtra("selected");
            if (receive_list != null) {
                receivers = receive_list;
                refreshReceivers();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshReceivers() {
        // Both strings are rebuilt from scratch on each call, so removed receivers drop out of the
        // ids as well as the names.
        receiveIds = "";
        String names = "";
        for (int i = 0; i < receivers.size(); i++) {
            ContactList.Contact contact = receivers.get(i);
            names += contact.getName();
            names += ",";
            receiveIds += contact.getId();
            receiveIds += ",";
        }

        // An empty list shows "共0人" and a blank name line. Otherwise the trailing comma is cut,
        // e.g. "A,B," becomes "A,B".
        mTvTotal.setText("共" + receivers.size() + "人");
        if (TextUtils.isEmpty(names)) {
            mTvReceiveList.setText("");
        } else {
            mTvReceiveList.setText(names.substring(0, names.length() - 1));
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == mTvReceiveList.getId()) {
            Map<String, Object> map = new HashMap<>();
            // The key matches RECEIVE_LIST_KEY, which RadioChooseListFragment reads to show and
            // edit the current receivers.
            map.put("receive_list", receivers);
            LsSimpleBackActivity.startForResult(this, map, SimpleBackPage.RADIO_CHOOSE_LIST, 112);
        } else if (vid == mBtnAddReceive.getId()) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", "选择人员");
            LsSimpleBackActivity.startForResult(this, map, SimpleBackPage.CONTACT_HOME_MULTIPLE_CHOOSE, 111);
        } else if (vid == mCbSelect.getId()) {
            // The selected state serves as the checkbox value. submit turns it into if_comment "1"
            // when selected and "0" otherwise.
            mCbSelect.setSelected(!mCbSelect.isSelected());
        } else if (vid == mRlCommit.getId()) {
            submit();
        }

        super.onClick(v);
    }

    private void submit() {
        // Validation stops at the first failure with one toast, checking receivers first, then
        // title, then content.
        if (TextUtils.isEmpty(receiveIds)) {
            ToastUtils.show(activity, "接收人不能为空！");
        } else {
            String title = mEdtTitle.getText().toString();
            if (TextUtils.isEmpty(title)) {
                ToastUtils.show(activity, "广播标题不能为空！");
            } else {
                String content = mEdtContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(activity, "广播内容不能为空！");
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("employee_ids", "[" + receiveIds.substring(0, receiveIds.length() - 1) + "]");
                    map.put("radio_title", title);
                    map.put("radio_content", content);
                    map.put("if_comment", mCbSelect.isSelected() ? "1" : "0");
                    DataManage.request("/im_radio_add", true, null, map,
                            new RequestCallBack() {
                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    try {
                                        CommonHttpPostResponse postResponse = Parser.parseCommonHttpPostResponse(t);
                                        // Code 0 means the broadcast was created: the server
                                        // message is shown and the page closes.
                                        if (postResponse.getCode() == 0) {
                                            ToastUtils.show(activity, postResponse.getMsg());
                                            finish();
                                        } else if (postResponse.getCode() == -2) {
                                            // Code -2 starts the login flow. On success submit
                                            // runs again and re-reads the current fields and
                                            // receivers rather than reusing this request.
                                            LoginUtils.login(activity, new LoginResultListener() {
                                                @Override
                                                public void onLoginSuccess() {
                                                    submit();
                                                }
                                            });
                                        } else {
                                            ToastUtils.show(activity, postResponse.getMsg());
                                        }
                                    } catch (JSONException e) {
                                        // Unparseable response bodies give a generic data-error
                                        // toast and leave the page open.
                                        ToastUtils.show(activity, "服务器返回数据错误");
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(String strMsg) {
                                    super.onFailure(strMsg);
                                }
                            });
                }
            }
        }
    }
}
