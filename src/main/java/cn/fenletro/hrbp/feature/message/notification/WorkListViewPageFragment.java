/*
 * Hosts two WorkListFragment tabs for work notifications, all and unread, under a title drop-down
 * that filters both by category. start passes the initial tab and category, readArguments stores
 * them, and initAdapter builds each tab's arguments from that category. initView selects the tab
 * and wires the menu, the settings icon and the read-all button. Changing the category or marking
 * everything read calls refreshLists, which pushes the current type into every tab and makes each
 * one reload. The read-all button asks the visible tab whether it has unread items before sending
 * the request.
 */
package cn.fenletro.hrbp.feature.message.notification;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.HelperActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.adapter.ViewPageFragmentAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseViewPageFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.DropDownMenu;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 工作通知列表（全部/未读）
 */

public class WorkListViewPageFragment extends LsBaseViewPageFragment {

    /**
     * Current category code, changed by the drop-down. It is copied into each tab's arguments and
     * pushed again by refreshLists.
     */
    private int type;
    /**
     * Index of the tab to open first: 0 for all, 1 for unread.
     */
    private int position;

    public static final String POSITION_KEY = "position";
    public static final String TYPE_KEY = "type";

    @BindView(id = R.id.btn_read_all, click = true)
    private TextView mBtnReadAll;

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Opens on the requested tab, then locks the pager with setLocked.
        viewPager.setCurrentItem(position);
        viewPager.setLocked(true);

        // LinkedHashMap keeps insertion order, so the menu lists the categories in this order. The
        // keys are the codes as strings; TYPE_MEETING, for example, becomes "10008".
        Map<String, String> popData = new LinkedHashMap<>();
        popData.put(String.valueOf(WorkListFragment.TYPE_ALL_NOTICE), "全部通知");
        popData.put(String.valueOf(WorkListFragment.TYPE_APPROVAL), "审批");
        popData.put(String.valueOf(WorkListFragment.TYPE_ATTENDANCE), "考勤");
        popData.put(String.valueOf(WorkListFragment.TYPE_MEETING), "会议");
        popData.put(String.valueOf(WorkListFragment.TYPE_RECRUITMENT), "招聘");
        // The current type preselects its entry in the menu.
        getTitleBuilder().setSelectedMenu(String.valueOf(type), popData, new DropDownMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String value, String label) {
                // Turns the key back into a code, so "10006" becomes 10006 (TYPE_APPROVAL). Both
                // tabs then reload with it.
                type = StringUtils.toInt(value);
                refreshLists();
            }

            @Override
            public void onDismiss() {
            }
        });

        getTitleBuilder().setRightIcon(R.mipmap.icon_material);
        getTitleBuilder().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens the settings for the work-notice group, whatever category is
                // selected. In OtherSetFragment that code also shows the tip line.
                OtherSetFragment.start(activity, WorkListFragment.TYPE_ALL_NOTICE);
            }
        });

        // 放大标题栏右侧图标的点击区域
        mBtnReadAll.post(new Runnable() {
            @Override
            public void run() {
                // Widens the right icon to its width plus twice the padding, with equal padding on
                // every side, as the salary list does. Posting on mBtnReadAll defers this until
                // after initView returns.
                Resources resources = AppContext.getInstance().getResources();
                int paddingId = R.dimen.space_26px;
                int widthId = R.dimen.space_34px;
                int padding = resources.getDimensionPixelOffset(paddingId);
                ImageView ivMaterial = (ImageView) getTitleBuilder().getRightIcon();
                int width = resources.getDimensionPixelOffset(widthId);
                ivMaterial.getLayoutParams().width = width + padding * 2;
                ivMaterial.setPadding(padding, padding, padding, padding);
            }
        });

        // Shows the guide registered under "notice_setting".
        HelperActivity.checkAndShowGuide(activity, "notice_setting");//操作指引
    }

    @Override
    protected void readArguments() {
        // Defaults are the first tab and the all-notice category.
        position = getActivityIntent().getIntExtra(POSITION_KEY, 0);
        // Read here because buildArguments copies type into each tab's arguments.
        type = getActivityIntent().getIntExtra(TYPE_KEY, WorkListFragment.TYPE_ALL_NOTICE);
        super.readArguments();
    }

    @Override
    protected void initAdapter(ViewPageFragmentAdapter adapter) {
        String[] titles = new String[]{"全部", "未读"};

        // Tab order fixes the positions: 0 is all and 1 is unread. This matches buildArguments and
        // the position extra used by start.
        adapter.addPage(titles[0], "all", WorkListFragment.class, buildArguments(0));
        adapter.addPage(titles[1], "unread", WorkListFragment.class, buildArguments(1));
    }

    private Bundle buildArguments(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(WorkListFragment.MESSAGE_TYPE_KEY, type);//全部、审批、、、
        // Position 0 stores LIST_ALL and position 1 stores LIST_UNREAD. Any other index stores no
        // list type, so WorkListFragment falls back to LIST_ALL.
        switch (position) {
            case 0://全部通知
                bundle.putInt(WorkListFragment.LIST_TYPE_KEY, WorkListFragment.LIST_ALL);
                break;
            case 1://未读通知
                bundle.putInt(WorkListFragment.LIST_TYPE_KEY, WorkListFragment.LIST_UNREAD);
                break;
            default:
                break;
        }
        return bundle;
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == mBtnReadAll.getId()) {
            // Only the visible tab is asked, and its flag reflects the last page it parsed.
            if (((WorkListFragment) adapter.getCurrentFragment()).hasUnread()) {
                AlertPopup.showTwoButtons(activity, "确定把全部未读标为已读？", "取消", null, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markAllRead();
                    }
                }, true);

            } else {
                // Nothing is left to mark, so a toast appears and no request is sent.
                ToastUtils.show(AppContext.getInstance(), "已全部已读");
            }
        }
        super.onViewClicked(v);
    }

    private void markAllRead() {
        showLoadingDialog();
        // No parameters are sent, so the selected category is not part of this request.
        DataManage.request("/notification_all_read", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    if (response.getCode() == 0) {
                        // Success reloads both tabs, which updates the all list and empties the
                        // unread list.
                        refreshLists();
                    } else {
                        // Every failure shows the server message. For code -2 the offline alert
                        // also appears, and a finished login runs markAllRead again.
                        ToastUtils.show(activity, response.getMsg());
                        if (response.getCode() == -2) {
                            LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                                @Override
                                public void onFinished() {
                                    markAllRead();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; onCompleted still closes the dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String s) {
                super.logError(s);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Runs after every outcome, pairing with showLoadingDialog at the start of
                // markAllRead.
                dismissDialog();
            }
        });

    }

    private void refreshLists() {
        // The adapter returns a raw List. Each page is cast to WorkListFragment, which holds
        // because initAdapter adds only that class.
        List lists = adapter.getFragments();
        for (int i = 0; i < lists.size(); i++) {
            ((WorkListFragment) lists.get(i)).setMessageType(type);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_list_viewpage;
    }

    /**
     * position picks the starting tab (0 all, 1 unread), and type picks the starting category.
     */
    public static void start(Activity activity, int position, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put(POSITION_KEY, position);
        map.put(TYPE_KEY, type);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.NOTIFICATION_WORK_LIST);
    }
}
