/*
 * Shows the paged list of radio messages, lets the user open one or start a new one, and deletes
 * chosen entries in bulk. Pages are fetched from /im_radio_list and passed back to the base list
 * fragment through handleResponse, which parses them with parseResponse. Tapping an item opens the
 * detail page with request code 113, and onActivityResult reloads the list when that page returns.
 * A long press enters the base class's selection mode, and deleteSelected then sends the chosen
 * ids to /im_radio_del and refreshes on success.
 */
package cn.fenletro.hrbp.radio;

import android.content.Intent;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.radio.RadioList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.MessageBaseListFragment;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.radio.support.RadioListAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RadioListFragment extends MessageBaseListFragment<RadioList.Radio> implements MessageBaseAdapter.OnMessageClickListener<RadioList.Radio> {

    @Override
    protected void initView(View root) {
        super.initView(root);

        // The add icon on the right of the title bar opens the page for creating a new radio,
        // passing no parameters.
        getTitleBar().setRightIcon(R.mipmap.icon_add).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(RadioListFragment.this.activity, null, SimpleBackPage.RADIO_ADD);
            }
        });
    }

    @Override
    protected LsBaseRecyclerViewAdapter<RadioList.Radio> createAdapter() {
        // The adapter is kept in the inherited field so that deleteSelected can read its items
        // later. Registering this fragment as its listener sends taps and long presses to the two
        // listener methods below.
        adapter = new RadioListAdapter(recyclerView.getRecyclerView(), new ArrayList<RadioList.Radio>());
        adapter.setListener(this);
        return adapter;
    }

    /**
     * Left empty. Opening a radio is handled by the one-argument onItemClick, which is reached
     * through the listener set in createAdapter.
     */
    @Override
    protected void onItemClick(View view, RadioList.Radio radio, int position) {

    }

    @Override
    protected void requestPage(int page) {
        // The page number is sent as given. The reply is passed back through handleResponse or
        // onLoadFailed.
        super.requestPage(page);

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        DataManage.request("/im_radio_list", true, null, params, new RequestCallBack() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String result) {
                super.onFailure(result);
                onLoadFailed();
            }
        });
    }

    @Override
    protected ListEntityImpl<RadioList.Radio> parseResponse(String result) throws HttpResponseResultException {
        return Parser.parseObject(new RadioList(), result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 113: returning from the radio detail page
        if (requestCode == 113) {
            // The refresh runs for any result code, including a plain back press. 113 must match
            // the code passed in onItemClick.
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(RadioList.Radio radio) {
        // The detail page receives the radio id and its replied flag. Request code 113 is the
        // value onActivityResult checks before it refreshes.
        Map<String, Object> params = new HashMap<>();
        params.put("radio_id", radio.getRadio_id());
        params.put("is_commented", radio.isCommented());
        LsSimpleBackActivity.startForResult(this, params, SimpleBackPage.RADIO_INFO, 113);
    }

    @Override
    public void onItemLongClick(RadioList.Radio radio) {
        // A long press only switches the list into selection mode. Nothing is deleted until
        // deleteSelected runs.
        enterSelectionMode();
    }

    @Override
    protected void deleteSelected() {
        // Only items whose getMessageStatus() returns 2 are gathered. Each id is converted with
        // Integer.valueOf, so the request body carries a list of Integers.
        List<Integer> radio_ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            RadioList.Radio radio = (RadioList.Radio) adapter.getItems().get(i);
            if (radio.getMessageStatus() == 2) {
                radio_ids.add(Integer.valueOf(radio.getRadio_id()));
            }
        }

        // When nothing matched, a toast asks the user to choose messages and no request is sent.
        if (radio_ids.isEmpty()) {
            ToastUtils.show(activity, "请选择要删除的消息！");
        } else {
            // The loading dialog shown here is closed in onFinish, so it is dismissed whether the
            // delete succeeds or fails.
            showLoadingDialog();
            Map<String, Object> params = new HashMap<>();
            params.put("radio_ids", radio_ids);
            DataManage.request("/im_radio_del", true, null, params, new RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                        // A response code of 0 reloads the list, and any other code goes to
                        // onRequestError. In both cases the server's message is shown as a toast.
                        // If the JSON fails to parse, the error is only printed and nothing is
                        // refreshed.
                        if (response.getCode() == 0) {

                            refresh();
                        } else {
                            onRequestError(response.getCode(), response.getMsg());
                        }
                        ToastUtils.show(activity, response.getMsg());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String result) {
                    super.onFailure(result);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
        }
    }

}
