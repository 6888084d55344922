/*
 * Lists every recipient of one radio as a read-only list. It reuses the layout of the
 * unreplied-users page but hides the send row and the row checkboxes. The radio id comes from the
 * intent, loadData queries /im_radio_user with if_commented set to -1, and the parsed UserList
 * fills the list in bindData.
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
import cn.fenletro.hrbp.radio.support.RadioReceiveListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class RadioReceiveListFragment extends LsBaseSimpleFragment {

    @BindView(id = R.id.error_layout)
    protected EmptyLayout mEmptyLayout;
    @BindView(id = R.id.lv_user_list)
    protected ListView mLvUserList;
    /**
     * Bound only so initView can hide it. No click handling is attached.
     */
    @BindView(id = R.id.rl_send)
    private ViewGroup mRlSend;

    private String radioId;

    public static final String EXTRA_ID = "id";

    @Override
    protected Entity parseResponse(String result) throws HttpResponseResultException {
        return parseUserList(result);
    }

    @Override
    protected void initData() {
        // The id is read before super.initData(), so it is set if the base class starts loading
        // from there.
        radioId = getIntent().getStringExtra(EXTRA_ID);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_radio_no_comment;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // Hidden here because the shared layout includes a send row that this page does not use.
        mRlSend.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("radio_id", radioId);
        // -1 is the value this page sends for if_commented, while the unreplied page sends 0 to
        // the same endpoint.
        params.put("if_commented", -1);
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
        // The base fragment has stored the parsed UserList in entity. An empty list sets error
        // type 3 and any other count sets 4.
        mLvUserList.setAdapter(new RadioReceiveListAdapter(mLvUserList, ((UserList) entity).getUserList(), R.layout.item_contact_choose));
        if (mLvUserList.getAdapter().getCount() == 0) {
            mEmptyLayout.setErrorType(3);
        } else {
            mEmptyLayout.setErrorType(4);
        }
    }
}
