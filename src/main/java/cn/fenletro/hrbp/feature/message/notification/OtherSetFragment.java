/*
 * Shows and edits the do-not-disturb switches for one notification category. start packs the
 * category code into the launch arguments, readArguments reads it back into type, and initView
 * picks the header icon and title from it. loadData then fetches the current switches for that
 * category. The response goes through parseResponse into a NotificationSet, and bindData lists its
 * items with a toggle listener. Each toggle posts the new state through saveNoDisturbing and, on
 * success, calls loadData again so the list shows what the server stored.
 */
package cn.fenletro.hrbp.feature.message.notification;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.message.NotificationSet;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.message.support.OtherSetAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

/**
 * 免打扰设置页面
 */

public class OtherSetFragment extends LsBaseSimpleFragment {

    /**
     * Extra key shared by start, which writes it, and readArguments, which reads it.
     */
    public static final String EXTRA_TYPE = "type";

    /**
     * Category code from the launch arguments. It is 0 when the extra is absent; 0 matches no case
     * in initView, so the header keeps its layout defaults.
     */
    private int type;

    @BindView(id = R.id.lv_set)
    protected ListView mLvSet;

    @BindView(id = R.id.iv_icon)
    private ImageView mIvIcon;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @BindView(id = R.id.tv_tip)
    private TextView mTvTip;

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        // Must return a NotificationSet, because bindData casts the parsed entity to that type.
        return parseNotificationSet(response);
    }

    public static void start(Activity activity, int type) {
        Map<String, Object> args = new HashMap<>();
        args.put(EXTRA_TYPE, type);
        // The args map travels through the host activity into this page's intent, where
        // readArguments finds EXTRA_TYPE.
        LsSimpleBackActivity.start(activity, args, SimpleBackPage.OTHER_SET);
    }

    @Override
    protected void readArguments() {
        // Filled before super.readArguments, so type is already set when the base class continues
        // its own argument handling.
        type = getActivityIntent().getIntExtra(EXTRA_TYPE, 0);
        super.readArguments();
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // Each known category sets its own icon and title. Only the work-notice case also reveals
        // the tip text, and unknown codes leave the layout untouched.
        switch (type) {
            case OtherListFragment.TYPE_ASSISTANT://云助理
                mIvIcon.setImageResource(R.mipmap.search_icon_helper);
                mTvTitle.setText("云助理");
                break;
            case OtherListFragment.TYPE_SALARY://工资条
                mIvIcon.setImageResource(R.mipmap.search_icon_sheet);
                mTvTitle.setText("工资条");
                break;
            case OtherListFragment.TYPE_ACTIVITY://活动公告
                mIvIcon.setImageResource(R.mipmap.search_icon_notice);
                mTvTitle.setText("活动公告");
                break;
            case OtherListFragment.TYPE_ARCHIVE://档案袋
                mIvIcon.setImageResource(R.mipmap.search_icon_archives);
                mTvTitle.setText("档案袋");
                break;
            case OtherListFragment.TYPE_STAFF_CARE://员工关怀
                mIvIcon.setImageResource(R.mipmap.search_icon_employee);
                mTvTitle.setText("员工关怀");
                break;
            case WorkListFragment.TYPE_ALL_NOTICE://工作通知
                mIvIcon.setImageResource(R.mipmap.search_icon_work);
                mTvTitle.setText("工作通知");
                mTvTip.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        Map<String, Object> dataMap = new HashMap<>();
        // The server picks the settings list by class_type, the same code that chose the header
        // above.
        dataMap.put("class_type", type);
        DataManage.request("/notification_get_no_disturbing", true, null, dataMap, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                // The raw response goes to the base class handling, which reaches parseResponse in
                // this class.
                handleResponse(s);
            }

            @Override
            public void logError(String s) {
                super.logError(s);
                // A network failure shows the page's error state instead of a list.
                showNetworkError();
            }
        });
    }

    protected NotificationSet parseNotificationSet(String xml) throws HttpResponseResultException {
        return Parser.parseObject(new NotificationSet(), xml);
    }

    @Override
    protected void bindData() {
        // The adapter takes the item list straight from the parsed NotificationSet and renders
        // each row with item_notification_set.
        OtherSetAdapter adapter = new OtherSetAdapter(mLvSet, ((NotificationSet) entity).getItemList(), R.layout.item_notification_set);
        adapter.setListener(new OtherSetAdapter.OnToggleClickListener() {
            @Override
            public void onToggle(int type, NotificationSet.SetItem setItem) {
                // The type argument is not used. The tapped row's own class type and its checked
                // state are what get saved.
                saveNoDisturbing(setItem.getClassType(), setItem.isChecked());
            }
        });
        mLvSet.setAdapter(adapter);
    }

    private void saveNoDisturbing(final int classType, final boolean checked) {
        // The loading dialog stays up until onCompleted below dismisses it, whatever the outcome.
        showLoadingDialog();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("class_type", classType);
        // The server flag is the inverse of the switch: checked sends 0 and unchecked sends 1.
        dataMap.put("result", (checked ? 0 : 1));
        DataManage.request("/notification_set_no_disturbing", true, null, dataMap, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    // Code 0 means the change was stored. A toast confirms it, and loadData
                    // reloads so the switches match the server.
                    if (response.getCode() == 0) {
                        ToastUtils.show(activity, "保存成功");
                        loadData();
                    } else if (response.getCode() == -2) {
                        // Code -2 shows the offline alert. Once login finishes, the same classType
                        // and checked values are sent again, so the change is retried rather than
                        // dropped.
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                saveNoDisturbing(classType, checked);
                            }
                        });
                    } else {
                        // Any other code only shows the server's message, and no reload follows.
                        ToastUtils.show(activity, response.getMsg().toString());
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
                // Runs after both the success and failure paths, pairing with showLoadingDialog at
                // the start of saveNoDisturbing.
                dismissDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_set;
    }
}
