/*
 * Profile tab: initView shows the cached profile from UserManager at once, then loadData fetches
 * /app_employee_token_info and showData overwrites the same views with the parsed MainInfo and
 * adds the archive completion score. Data is reloaded whenever the tab is selected and when an
 * "upload_avatar" event with status 0 arrives. The static messageTipShown flag makes onResume post
 * a "message_tip" event at most once until onStop clears it while the app is not in the
 * foreground. Clicks open profile details, archives behind a safe-code check, suggestions, about
 * or settings, or clear the cache.
 */
package cn.fenletro.hrbp.feature.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.HelperActivity;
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
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.set.Suggestion.UserSuggestionFragment;
import cn.fenletro.hrbp.feature.set.UserAboutFragment;
import cn.fenletro.hrbp.feature.set.UserSetFragment;
import cn.fenletro.hrbp.feature.set.info.UserInfoDetailFragment;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.DownloadUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.ProgressView;
import cn.fenletro.hrbp.widget.StatusImage;

import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserHomeFragment extends LsBaseSimpleFragment
        implements MainActivity.OnTabSelectedListener {

    /**
     * Static, so it is shared by every instance; set in onResume and cleared in onStop.
     */
    public static boolean messageTipShown;

    @BindView(id = R.id.ll_bg)
    protected ViewGroup mLlBg;
    @BindView(id = R.id.iv_avatar)
    protected CircleTextImageView mIvAvatar;
    @BindView(id = R.id.iv_sex)
    protected StatusImage mIvSex;
    @BindView(id = R.id.tv_name)
    protected TextView mTvName;
    @BindView(id = R.id.tv_position)
    protected TextView mTvPosition;
    @BindView(click = true, id = R.id.ll_info)
    protected ViewGroup mLlInfo;
    @BindView(id = R.id.pv_archives)
    protected ProgressView mPvArchives;
    @BindView(click = true, id = R.id.ll_archives)
    protected ViewGroup mLlArchives;
    @BindView(click = true, id = R.id.ll_suggestion)
    protected ViewGroup mLlSuggestion;
    @BindView(click = true, id = R.id.ll_about)
    protected ViewGroup mLlAbout;
    @BindView(click = true, id = R.id.ll_set)
    protected ViewGroup mLlSet;
    @BindView(id = R.id.iv_new)
    protected ImageView mIvNew;
    @BindView(click = true, id = R.id.ll_clear)
    protected ViewGroup mLlClear;

    @Override
    protected Entity parseResponse(String s) throws HttpResponseResultException {
        return parseUserInfo(s);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_home_expect;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        int statusHeight = DensityUtils.f(AppContext.getInstance());
        mLlBg.setPadding(0, statusHeight, 0, 0);

        mIvSex.setResourceMap(UserManager.getGenderIconMap());
        mIvAvatar.setAvatar(UserManager.getAvatarUrl(), UserManager.getUserName());
        mIvSex.setGender(UserManager.getGenderCode());
        mTvName.setText(UserManager.getUserName());
        // Organisation and title joined by a slash, e.g. "Sales/Manager"; showData later rewrites
        // it in the same form from the server data.
        mTvPosition.setText(UserManager.getOrganizeName() + "/" + UserManager.getTitleName());

        HelperActivity.checkAndShowGuide(activity, "my_home_page");
        // The version check only toggles the new-version marker mIvNew; the returned JSON is not
        // used here.
        DownloadUtils.getInstance().checkVersion(new DownloadUtils.OnUpdateClickListener() {
            @Override
            public void onVersionChecked(boolean hasNewVersion, JSONObject response) {
                mIvNew.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void loadData() {
        // With no network no request is made and no error view is shown, so the views keep the
        // UserManager values; onResume shows the no-network toast instead.
        if (CheckerUtils.isNetworkAvailable())
            DataManage.request("/app_employee_token_info", true, (Map) null, (Map) null,
                    new RequestCallBack() {
                        @Override
                        public void onNext(String response) {
                            super.onNext(response);
                            handleResponse(response);
                        }

                        @Override
                        public void logError(String response) {
                            super.logError(response);
                            showNetworkError();
                        }
                    });
    }

    protected MainInfo parseUserInfo(String s) throws HttpResponseResultException {
        return Parser.parseObject(new MainInfo(), s);
    }

    @Override
    protected void showData() {
        // The cast relies on parseResponse having produced a MainInfo.
        mIvAvatar.setAvatar(((MainInfo) entity).getAvatar_img(), ((MainInfo) entity).getName());
        mIvSex.setGender(((MainInfo) entity).getGender());
        mTvName.setText(((MainInfo) entity).getName());
        mTvPosition.setText(((MainInfo) entity).getOrganize_name() + "/" + ((MainInfo) entity).getTitle_name());
        // The score is both label and value, so a score of 80 shows "80%" with the bar at 80.
        mPvArchives.setProgress(((MainInfo) entity).getScore() + "%", ((MainInfo) entity).getScore());
    }

    @Override
    public void onViewClicked(View v) {
        int vId = v.getId();
        if (vId == mLlInfo.getId()) {
            UserInfoDetailFragment.start(activity);
        } else if (vId == mLlArchives.getId()) {
            // Archives are not opened directly; the safe-code check is started with this fragment
            // and 1.
            UserManager.verifySafeCode(this, 1);
        } else if (vId == mLlSuggestion.getId()) {
            UserSuggestionFragment.launch(activity);
        } else if (vId == mLlAbout.getId()) {
            UserAboutFragment.open(activity);
        } else if (vId == mLlSet.getId()) {
            UserSetFragment.launch(activity);
        } else if (vId == mLlClear.getId()) {
            clearCache();
        }
        super.onViewClicked(v);
    }

    public void clearCache() {
        FileUtils.a(AppContext.getInstance().getCacheDir().getAbsoluteFile());
        ToastUtils.show(activity, "缓存已清除");
    }

    @SuppressWarnings("unused")
    @Subscriber(tag = "upload_avatar")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        // Only status 0 reloads; any other status on this tag is ignored.
        if (busBean.getStatus() == 0) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        // The flag is set before the network check, so if the first resume is offline the tip is
        // skipped and is not posted again until onStop has cleared the flag.
        if (!messageTipShown) {
            messageTipShown = true;

            if (CheckerUtils.isNetworkAvailable()) {
                EventBus eventBus = EventBus.getDefault();
                // Posted with the tag "message_tip" on the default bus, so only subscribers on
                // that tag receive it.
                eventBus.post(new AndroidBUSBean(0), "message_tip");
            }
        }
        super.onResume();

        // Shown on every resume, not only the first.
        CheckerUtils.showNoNetworkToast();
    }

    @Override
    public void onStop() {
        // The flag is cleared on a real stop but kept while Utils.isForeground() is true, so
        // page switches do not re-post the tip.
        if (!Utils.isForeground()) {
            messageTipShown = false;
        }
        super.onStop();
    }

    @Override
    public void onTabSelected() {
        // Every tab selection refetches the profile, subject to the network check in loadData;
        // reselecting the tab does nothing.
        loadData();
    }

    @Override
    public void onTabReselected() {

    }
}
