/*
 * Shows the avatar and name from the token-info request on the "me" tab, and opens the user card,
 * info and settings pages from three clickable rows. loadData sends the request, and on success
 * handleResponse passes the body to parseResponse, whose MainInfo becomes entity for bindData to
 * read. While started, the fragment listens for "upload_avatar" events and reloads when the status
 * is 0, so an avatar upload elsewhere refreshes the card.
 */
package cn.fenletro.hrbp.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserHomeFragment extends LsBaseSimpleFragment
        implements MainActivity.OnTabSelectedListener {

    /**
     * click = true routes taps on this row, the info row and the settings row to onViewClicked.
     */
    @BindView(click = true, id = R.id.ll_user_card)
    private ViewGroup mLlUserCard;
    @BindView(id = R.id.ctiv_avator)
    private CircleTextImageView mCtivAvator;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(click = true, id = R.id.ll_user_info)
    private ViewGroup mLlUserInfo;
    @BindView(click = true, id = R.id.ll_user_set)
    private ViewGroup mLlUserSet;

    @Override
    protected Entity parseResponse(String rawData)
            throws HttpResponseResultException {
        return parseMainInfo(rawData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_home;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        getTitleBar().setTitle("我");
    }

    @Override
    protected void loadData() {
        DataManage.request("/app_employee_token_info", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                // Network failures go to showNetworkError instead of handleResponse, so entity
                // keeps whatever it held before.
                showNetworkError();
            }

        });
    }

    protected MainInfo parseMainInfo(String rawData)
            throws HttpResponseResultException {
        return Parser.parseObject(new MainInfo(), rawData);
    };

    @Override
    protected void bindData() {
        // entity is the MainInfo returned by parseResponse, which is what makes these casts hold.
        String name = ((MainInfo)entity).getName();
        mCtivAvator.setAvatar(((MainInfo)entity).getId(), ((MainInfo) entity).getAvatar_img(), name);
        mTvName.setText(name);
    }

    @Override
    public void onViewClicked(View view) {
        int vId = view.getId();
        if (vId == mLlUserCard.getId()) {
            // The card page receives the user id as a String. Because it is read from entity, this
            // branch relies on a successful load having set entity before the row is clicked.
            Map<String, Object> params = new HashMap<>();
            params.put("id", String.valueOf(((MainInfo) entity).getId()));
            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.USER_CARD);
        } else if (vId == mLlUserInfo.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_INFO_MAIN);
        } else if (vId == mLlUserSet.getId()) {
            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.USER_SET);
        }
        // The superclass handler runs for every click, after the branch above.
        super.onViewClicked(view);
    }

    @Override
    public void onTabSelected() {
        getTitleBar().setTitle("我");
        getTitleBar().setLeftIcon(0);
        getTitleBar().setRightIcon(0);
    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onStart() {
        // Registration here is paired with unregistration in onStop, so upload events
        // reach this fragment only while it is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscriber(tag = "upload_avatar")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        // Only status 0 triggers loadData again; any other status is ignored. The subscription tag
        // must match "upload_avatar" exactly for events to arrive.
        switch (busBean.getStatus()) {
            case 0:
                loadData();
                break;
            default:
                break;
        }
    }

}
