/*
 * Shows the signed-in user's profile summary on a main-activity tab and routes taps on its rows to
 * other pages. initWidget first fills the avatar, gender icon, name and organization/title from
 * values held by UserManager. loadData then requests "/app_employee_token_info" and hands a
 * successful body to the base class's handleResponse. The parseResponse and bindData overrides
 * turn that body into a MainInfo and repaint the same widgets, plus the archive score. A reload
 * runs on each tab selection and on an "upload_avatar" event with status 0.
 */
package cn.fenletro.hrbp.expect.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.set.UserAboutFragment;
import cn.fenletro.hrbp.expect.set.UserSetFragment;
import cn.fenletro.hrbp.expect.set.UserSuggestionFragment;
import cn.fenletro.hrbp.expect.set.info.UserInfoDetailFragment;
import cn.fenletro.hrbp.feature.login.LoginFragment;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.ProgressView;
import cn.fenletro.hrbp.widget.StatusImage;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserHomeFragment extends LsBaseSimpleFragment implements MainActivity.OnTabSelectedListener {

    @BindView(click = true, id = R.id.ll_info)
    protected ViewGroup mLlInfo;
    @BindView(click = true, id = R.id.ll_archives)
    protected ViewGroup mLlArchives;
    @BindView(click = true, id = R.id.ll_suggestion)
    protected ViewGroup mLlSuggestion;
    @BindView(click = true, id = R.id.ll_set)
    protected ViewGroup mLlSet;
    @BindView(click = true, id = R.id.ll_about)
    protected ViewGroup mLlAbout;
    @BindView(id = R.id.pv_archives)
    protected ProgressView mPvArchives;
    @BindView(id = R.id.iv_avatar)
    protected CircleTextImageView mIvAvatar;
    @BindView(id = R.id.iv_sex)
    protected StatusImage mIvSex;
    @BindView(id = R.id.tv_name)
    protected TextView mTvName;
    @BindView(id = R.id.tv_position)
    protected TextView mTvPosition;

    @Override
    protected Entity parseResponse(String responseString) throws HttpResponseResultException {
        // Delegates to parseMainInfo, so an override of that method changes what entity holds.
        return parseMainInfo(responseString);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_home_expect;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Despite its name, hideLoadingView only hides the title bar's left icon.
        hideLoadingView();
        mIvSex.setResourceMap(UserManager.getGenderIconMap());
        // These cached values show at once and are overwritten by bindData when the request
        // returns.
        mIvAvatar.setAvatar(UserManager.getAvatarUrl(), UserManager.getUserName());
        mIvSex.setStatus(UserManager.getGenderCode());
        mTvName.setText(UserManager.getUserName());
        // An organization "Sales" and title "Manager" give "Sales/Manager". A null part is printed
        // as "null" by string concatenation.
        mTvPosition.setText(UserManager.getOrganizeName() + "/" + UserManager.getTitleName());
        // Show the first-time hint until the "set_first" flag has been stored
        if (!PreferenceHelper.readBoolean(AppContext.getInstance(), LoginFragment.PREF_NAME, "set_first", false)) {
            ((MainActivity) getActivity()).showFirstSetTip();
        }
    }

    @Override
    protected void loadData() {
        // Each callback calls super first so the base RequestCallBack behaviour still runs. A
        // failure shows the network error view instead of clearing the fields.
        DataManage.request("/app_employee_token_info", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                handleResponse(s);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                showNetworkError();
            }
        });
    }

    protected MainInfo parseMainInfo(String responseString) throws HttpResponseResultException {
        return Parser.parseObject(new MainInfo(), responseString);
    }

    @Override
    protected void bindData() {
        // entity is only ever filled through parseResponse, which always returns a MainInfo, so
        // these casts hold as long as parseResponse keeps delegating to parseMainInfo.
        mIvAvatar.setAvatar(((MainInfo) entity).getAvatar_img(), ((MainInfo) entity).getName());
        mIvSex.setStatus(((MainInfo) entity).getGender());
        mTvName.setText(((MainInfo) entity).getName());
        mTvPosition.setText(((MainInfo) entity).getOrganize_name() + "/" + ((MainInfo) entity).getTitle_name());
        // One score feeds both the label and the bar. A score of 75 shows "75%" with progress 75.
        mPvArchives.showProgress(((MainInfo) entity).getScore() + "%", ((MainInfo) entity).getScore());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids come from the bound rows themselves. A click that matches none of them reaches only
        // super.onClick.
        if (id == mLlInfo.getId()) {
            UserInfoDetailFragment.show(mActivity);
        } else if (id == mLlArchives.getId()) {
            // The archives row does not open a page directly. It first goes through safe-code
            // verification with request code 1.
            UserManager.verifySafeCode(this, 1);
        } else if (id == mLlSuggestion.getId()) {
            UserSuggestionFragment.show(mActivity);
        } else if (id == mLlSet.getId()) {
            UserSetFragment.show(mActivity);
        } else if (id == mLlAbout.getId()) {
            UserAboutFragment.show(mActivity);
        }
        // Runs after the local dispatch for every click, matched or not.
        super.onClick(v);
    }

    @Override
    public void onTabSelected() {
        // Every switch to this tab issues a fresh request, so the profile is refreshed each time.
        hideLoadingView();
        loadData();
    }

    @Override
    public void onTabUnselected() {
    }

    private void hideLoadingView() {
        getTitleBar().getLeftIcon().setVisibility(View.GONE);
    }

    @Override
    public void registerEvents() {
        // Registration lets acceptEventBus receive "upload_avatar" posts. The matching unregister
        // in unregisterEvents stops that delivery.
        EventBus.getDefault().register(this);
        super.registerEvents();
    }

    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        super.unregisterEvents();
    }

    @Subscriber(tag = "upload_avatar")
    protected void acceptEventBus(AndroidBUSBean data) {
        // Only status 0 triggers a reload. Any other status is ignored.
        switch (data.getStatus()) {
            case 0:
                loadData();
                break;
        }
    }

}
