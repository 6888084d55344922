/*
 * Shows the people who have not yet replied to one radio and sends a message to all of them when
 * the send row is tapped. The radio id and title come from the intent extras. loadData asks
 * /im_radio_user with if_commented set to 0, and the base fragment passes the reply to
 * parseResponse, which yields the UserList that bindData then shows. Sending hands the adapter's
 * users to RongMessageSendTask and closes the page.
 */
package cn.fenletro.hrbp.radio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.radio.UserList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.radio.support.RadioNoCommentAdapter;
import cn.fenletro.hrbp.task.RongMessageSendTask;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class RadioNoCommentListFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.error_layout)
    protected EmptyLayout mEmptyLayout;
    @BindView(id = R.id.lv_user_list)
    protected ListView mLvUserList;
    /**
     * click = true makes the binding route taps on this row to onClick. This is the only bound
     * view that receives clicks.
     */
    @BindView(id = R.id.rl_send, click = true)
    private ViewGroup mRlSend;

    private RadioNoCommentAdapter adapter;
    private String radioId;
    private String title;

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TITLE = "title";

    @Override
    protected Entity parseResponse(String result) throws HttpResponseResultException {
        return parseUserList(result);
    }

    @Override
    protected void initData() {
        // The extras are read before super.initData(), so radioId and title are already set if the
        // base class starts loading from there.
        radioId = getIntent().getStringExtra(EXTRA_ID);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_radio_no_comment;
    }

    @Override
    protected void loadData() {
        getTitleBar().setTitle("未回复人员");
        Map<String, Object> params = new HashMap<>();
        params.put("radio_id", radioId);
        // if_commented 0 selects the recipients who have not replied. The all-recipients page
        // sends -1 to the same endpoint.
        params.put("if_commented", 0);
        DataManage.request("/im_radio_user", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                showNetworkError();
            }
        });
    }

    protected UserList parseUserList(String result) throws HttpResponseResultException {
        return Parser.parseObject(new UserList(), result);
    }

    @Override
    protected void bindData() {
        // entity holds the UserList produced by parseResponse. The row count read back from the
        // adapter decides the empty state: 0 rows sets error type 3, while any other count sets
        // type 4 and adds the count to the title, for example 5 users gives "未回复人员(5)".
        adapter = new RadioNoCommentAdapter(mLvUserList, ((UserList) entity).getUserList(), R.layout.item_contact_choose);
        mLvUserList.setAdapter(adapter);
        int count = mLvUserList.getAdapter().getCount();
        if (count == 0) {
            mEmptyLayout.setErrorType(3);
        } else {
            getTitleBar().setTitle("未回复人员(" + count + ")");
            mEmptyLayout.setErrorType(4);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send row triggers sending, and super.onClick still runs for every click.
        if (v.getId() == mRlSend.getId()) {
            sendMessages();
        }
        super.onClick(v);
    }

    /**
     * Every user in the adapter is passed with the radio title, whatever its selection state. The
     * success toast appears as soon as startSending returns, and then the page closes.
     */
    private void sendMessages() {
        List<UserList.Users> users = adapter.getItems();
        RongMessageSendTask.getInstance().startSending(title, users);
        ToastUtils.show(activity, "发送成功!");
        finish();
    }
}
