/*
 * Base class for the message lists. It adds a selection mode with select-all and batch delete on
 * top of the paged list fragment. The adapter's mode holds the current state: MODE_NORMAL hides
 * the operation bar, while MODE_SELECTING and MODE_ALL_SELECTED show it. Each mode change is also
 * copied into every item's messageStatus. Subclasses supply the adapter, fetch pages and set
 * messageType. Loading page 1 returns to normal mode, and a delete sends the ids of items whose
 * status is 2, then refreshes on success.
 */
package cn.fenletro.hrbp.feature.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.HelperMessage;
import cn.fenletro.hrbp.bean.message.OtherMessage;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.message.support.MessageBaseAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.utils.StringUtils;

public abstract class MessageBaseListFragment<T extends Entity> extends LsBaseListRecyclerViewFragment<T> {
    /**
     * These values are used both as the adapter mode and as each item's messageStatus.
     * deleteSelected counts an item as selected when its status is 2.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECTING = 1;
    public static final int MODE_ALL_SELECTED = 2;

    protected View operationLayout;
    protected ViewGroup closeButton;
    protected ViewGroup deleteButton;
    protected ViewGroup selectAllButton;
    protected TextView selectAllText;

    /**
     * Sent as type in the delete request. Each subclass that sets it does so in initData.
     */
    protected int messageType;

    /**
     * This is a separate field from super.adapter. Mode is read and set through this one, while
     * the item list is read through super.adapter.
     */
    protected MessageBaseAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected void initExtra() {
        // These views are bound before the first load because setSelectionMode, reached from
        // requestPage(1), uses operationLayout and selectAllText.
        operationLayout = findView(R.id.ll_operation);
        closeButton = (ViewGroup) bindView(R.id.btn_close, true);
        deleteButton = (ViewGroup) bindView(R.id.btn_delete, true);
        selectAllButton = (ViewGroup) bindView(R.id.btn_all, true);
        selectAllText = (TextView) findView(R.id.tv_all);
        super.initExtra();
    }

    @Override
    protected void requestPage(int page) {
        if (page == 1) {
            // Loading page 1 resets to normal with aniStatus 0. applyStatusToItems only writes
            // aniStatus when it is positive, so this reset leaves each item's aniStatus as it was.
            setSelectionMode(0, 0);
        }
    }

    @Override
    protected void onEntityParsed(ListEntityImpl<T> response) {
        super.onEntityParsed(response);
        // New items take the current mode as their status, so a page loaded in MODE_ALL_SELECTED
        // arrives with status 2 on every item and deleteSelected includes them.
        int status = adapter.getMode();
        for (int i = 0; i < response.getList().size(); i++) {
            response.getList().get(i).setMessageStatus(status);
        }
    }

    protected void enterSelectionMode() {
        // The guard stops a long press during selection from resetting the current selection.
        if (adapter.getMode() == MODE_NORMAL) {
            setSelectionMode(MODE_SELECTING, 1);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Buttons are matched by view id. Closing passes aniStatus 2, entering selection passes 1,
        // and toggling select all passes 3.
        if (vId == closeButton.getId()) {
            setSelectionMode(MODE_NORMAL, 2);
        } else if (vId == deleteButton.getId()) {
            deleteSelected();
        } else if (vId == selectAllButton.getId()) {
            // Select all only flips between the two selection modes. In normal mode the button
            // changes nothing here.
            if (adapter.getMode() == MODE_ALL_SELECTED) {
                setSelectionMode(MODE_SELECTING, 3);
            } else if (adapter.getMode() == MODE_SELECTING) {
                setSelectionMode(MODE_ALL_SELECTED, 3);
            }
        }
        // The base click handling runs after this, for every view, including these three buttons.
        super.onClick(v);
    }

    protected void setSelectionMode(int mode, int aniStatus) {
        // The mode is written to the adapter first, so onEntityParsed and later getMode calls see
        // the new value. A value other than 0, 1 or 2 changes the adapter but leaves the bar and
        // the items as they were.
        adapter.setMode(mode);
        switch (mode) {
            case MODE_NORMAL:
                operationLayout.setVisibility(View.GONE);
                applyStatusToItems(mode, aniStatus);
                break;
            case MODE_SELECTING:
                operationLayout.setVisibility(View.VISIBLE);
                selectAllText.setText("全选");
                applyStatusToItems(mode, aniStatus);
                break;
            case MODE_ALL_SELECTED:
                operationLayout.setVisibility(View.VISIBLE);
                selectAllText.setText("取消全选");
                applyStatusToItems(mode, aniStatus);
                break;
        }
    }

    protected void applyStatusToItems(int status, int aniStatus) {
        for (int i = 0; i < super.adapter.getItems().size(); i++) {
            T t = super.adapter.getItems().get(i);
            t.setMessageStatus(status);
            // Only HelperMessage and OtherMessage items receive aniStatus, and only positive
            // values are written.
            if ((t instanceof HelperMessage.Message) && aniStatus > 0) {
                ((HelperMessage.Message) t).setAniStatus(aniStatus);
            } else if ((t instanceof OtherMessage.Message) && aniStatus > 0) {
                ((OtherMessage.Message) t).setAniStatus(aniStatus);
            }
        }
        // A single full notify after the loop redraws every row with its new status.
        super.adapter.notifyDataSetChanged();
    }

    protected void deleteSelected() {
        // Each selected id is followed by a comma, and the substring below drops the final one, so
        // ids 12 and 15 give "12,15".
        String ids = "";
        for (int i = 0; i < super.adapter.getItems().size(); i++) {
            T t = super.adapter.getItems().get(i);
            if (t.getMessageStatus() == 2) {
                ids += t.getId() + ",";
            }
        }
        if (StringUtils.a(ids)) {
            ToastUtils.show(activity, "请选择要删除的消息！");
        } else {
            showLoadingDialog();

            Map<String, Object> params = new HashMap<>();
            params.put("id", ids.substring(0, ids.length() - 1));
            params.put("type", messageType);
            DataManage.request("/notification_delete", true, null, params, new RequestCallBack() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        CommonHttpPostResponse result = Parser.parseCommonHttpPostResponse(response);
                        // Code 0 reloads the list, and any other code goes to onRequestError. The
                        // server message is toasted in both cases. A JSONException only prints its
                        // stack trace.
                        if (result.getCode() == 0) {
                            refresh();
                        } else {
                            onRequestError(result.getCode(), result.getMsg());
                        }
                        ToastUtils.show(activity, result.getMsg());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the loading dialog that was shown before the request was sent.
                    dismissDialog();
                }
            });
        }
    }

}
