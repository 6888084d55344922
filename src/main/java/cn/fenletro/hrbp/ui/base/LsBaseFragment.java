/*
 * Base for the app's fragments. It inflates the page layout once and returns that same view
 * whenever the view is asked for again. It binds a title bar, taken from the host activity or
 * built over the page's own root view. It calls onLazyLoad once the view exists and the page has
 * been marked visible. Clicks pass a fast-click check before reaching onViewClicked, and toast and
 * wait-dialog calls go to the host when it supports them. Login events arrive through EventBus,
 * and tracked requests and subscriptions are released when the view and then the fragment are
 * destroyed.
 */
package cn.fenletro.hrbp.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.feature.dialog.AniWaitDialog;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.dialog.DialogControl;
import cn.fenletro.hrbp.ui.dialog.WaitDialog;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.subsciber.IProgressDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.kymjs.kjframe.ui.SupportFragment;
import org.kymjs.kjframe.utils.StringUtils;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class LsBaseFragment extends SupportFragment implements View.OnTouchListener{
    private static final String TAG = "BaseFragment";
    protected Activity activity;
    protected LayoutInflater layoutInflater;
    private LsCommonTitleBuilder titleBuilder;
    /**
     * Holds subscriptions added through addDisposable; it is created in onCreate and cleared in
     * onDestroy, so these live as long as the fragment rather than its view.
     */
    private CompositeDisposable disposables;
    /**
     * Lazy-load flags. tryLazyLoad fires only when both are true and then clears both, so
     * onLazyLoad runs once per view until onViewCreated sets viewCreated again.
     */
    private boolean viewCreated;
    private boolean userVisible;
    private String className = "";
    /**
     * Requests registered through trackDisposable. Unlike disposables, they are released with the
     * view in onDestroyView: each goes to EasyHttp.a and the list is dropped.
     */
    protected ArrayList<Disposable> disposableList = new ArrayList<>();
    protected IProgressDialog progressDialog = null;
    /** The root view, the same as ab. */
    protected View mRootView;
    /** The host activity, the same as activity. */
    protected Activity mAttachedActivity;
    protected Activity mActivity;
    /** The host activity, the same as activity. */
    protected Activity mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Simple name of the concrete subclass, used as the prefix of every lifecycle log line.
        className = this.getClass().getSimpleName();
        Logger.t(TAG).d(className+"=========================== onCreate ");
        // activity and its three aliases are filled only here. The helpers below that dereference
        // activity, such as getActivityIntent, goBack, finish and openUrl's host, need onCreate to
        // have run first.
        activity = getActivity();
        mAttachedActivity = activity;
        mActivity = activity;
        mContext = activity;
        disposables = new CompositeDisposable();
        // getDialog builds a new AniWaitDialog on the host activity on every call; the field
        // itself is set to null in onDestroyView.
        progressDialog = new IProgressDialog() {
            @Override
            public Dialog getDialog() {
                return new AniWaitDialog(activity, R.style.DialogWait);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.t(TAG).d(className+"=========================== onCreateView ");
        // While ab is null, the view comes from the superclass and initView and initViews run on
        // it. Once ab is set, that same view is returned again and those two hooks are not
        // repeated.
        if(ab == null) {
            // The page hooks run after the base classes have bound the views.
            View root = super.onCreateView(inflater, container, savedInstanceState);
            initView(root);
            initViews(root);
            return root;
        } else {
            // A reused view may still sit in its old container, and a view cannot be added to a
            // second parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) ab.getParent();
            if(parent != null) {
                parent.removeView(ab);
            }
            return ab;
        }
    }

    @Override
    protected View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated with attachToRoot false: the container only supplies layout parameters, and the
        // view is added by whoever receives it.
        ab = layoutInflater.inflate(getLayoutId(), container, false);
        mRootView = ab;
        initTitle(ab);
        return ab;
    }

    protected void initTitle(View rootView) {
        // Passes ab rather than rootView. The two are the same view when this is called from
        // a(LayoutInflater, ...) above.
        titleBuilder = createTitleBuilder(ab);
        //如果是嵌套在其他Fragment内的，则不添加标题栏事件监听
        if(getParentFragment() == null && titleBuilder != null) {
            titleBuilder.setRightClickListener(this);
        }
    }

    protected LsCommonTitleBuilder createTitleBuilder(View rootView) {
        // For these two hosts the title bar belongs to the activity, so the page layout is not
        // used for one. Any other host gets a new builder over this page's root view.
        if(activity instanceof LsSimpleBackActivity || activity instanceof MainActivity) {
            return getTitleBuilder();
        }
        return new LsCommonTitleBuilder(rootView);
    }

    /**
     * Hosts of the two known types supply their own builder on each call. Otherwise the one made
     * in initTitle is returned, which is null until initTitle has run.
     */
    public LsCommonTitleBuilder getTitleBuilder() {
        if(activity instanceof LsSimpleBackActivity) {
            return ((LsSimpleBackActivity) activity).getTitleBuilder();
        } else if(activity instanceof MainActivity) {
            return ((MainActivity) activity).getTitleBuilder();
        }
        return titleBuilder;
    }

    /**
     * The composite is created here when still null, so this can be called before onCreate.
     */
    public void addDisposable(Disposable disposable) {
        if(disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * clear disposes the current members but leaves the composite usable, so later addDisposable
     * calls still take effect.
     */
    public void clearDisposables() {
        if(disposables != null) {
            disposables.clear();
        }
    }

    @Override
    protected void a(View view) {
        // The view gets this fragment as its touch listener. onTouch returns false, so touches are
        // never consumed and the view's own touch handling still runs.
        view.setOnTouchListener(this);
        super.a(view);
    }

    protected abstract int getLayoutId();

    /**
     * Runs initData, then the argument hooks, so that each page has read its arguments and
     * extras before its views are set up.
     */
    @Override
    protected void a() {
        super.a();
        readArguments();
        readIntentExtras();
        initArgs();
        initParams();
    }

    /** Reads the fragment's arguments. */
    protected void readArguments() {
    }

    /** Reads the extras of the host activity's intent. */
    protected void readIntentExtras() {
    }

    /** Reads the page's arguments. */
    protected void initArgs() {
    }

    /** Reads the page's parameters. */
    protected void initParams() {
    }

    /** Sets up the page's views; runs when the view is made, after the argument hooks. */
    protected void initView(View view) {
    }

    /** Sets up the page's views; runs right after initView. */
    protected void initViews(View view) {
    }

    /** Sets up the page's views; the page calls it itself when it is ready. */
    protected void initViews() {
    }

    /** The view with this id under the root view. */
    protected View findView(int id) {
        return e(id);
    }

    /** The intent that started the host activity. */
    protected Intent getIntent() {
        return getActivityIntent();
    }

    public LsCommonTitleBuilder getTitleBar() {
        return getTitleBuilder();
    }

    @Override
    public void onClick(View v) {
        // Clicks for which Utils.isFastClick returns true are dropped. All others go to
        // onViewClicked, which subclasses override instead of onClick.
        if(!Utils.isFastClick()) {
            onViewClicked(v);
        }
    }

    /**
     * 单击事件
     */
    protected void onViewClicked(View v) {
    }

    /**
     * 执行页面的懒加载 onLazyLoad 方法</br>
     * 注意，此方法只有在所有控件初始化完成后才会被调用
     */
    protected void onLazyLoad() {
    }

    /**
     * 已登陆的回调
     */
    protected void onLoggedIn() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 本Fragment是否需要登录
     */
    protected boolean needsLogin() {
        return false;
    }

    /**
     * 获得启动当前activity的intent
     */
    protected Intent getActivityIntent() {
        // Dereferences activity, so this, goBack and finish need onCreate to have run.
        return activity.getIntent();
    }

    /**
     * Activity的回退
     */
    protected void goBack() {
        activity.onBackPressed();
    }

    /** Closes the hosting activity, as activity.finish() does. */
    protected void finish() {
        activity.finish();
    }

    /**
     * 处理共通的返回键
     */
    public boolean handleBackPressed() {
        hideKeyboard();
        return false; // 后面的action是否需要执行
    }

    protected void hideKeyboard() {
        // Uses the window token of ab, so it needs the page view to have been created first.
        InputMethodManager imm = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ab.getWindowToken(), 0);
    }

    protected void showToast(String message) {
        // Does nothing at all when the host is not an LsBaseActivity.
        if(activity instanceof LsBaseActivity) {
            ((LsBaseActivity) activity).showToast(message);
        }
    }

    protected WaitDialog showLoadingDialog() {
        return showDialog(R.string.loading);
    }

    /**
     * This and showDialogWithMessage return null when the host does not implement DialogControl,
     * so callers must check the result before using it.
     */
    protected WaitDialog showDialog(int resId) {
        if(activity instanceof DialogControl)   {
            return ((DialogControl) activity).showWaitDialog(resId);
        }
        return null;
    }

    protected WaitDialog showDialogWithMessage(String message) {
        if(activity instanceof DialogControl) {
            return ((DialogControl) activity).showWaitDialog(message);
        }
        return null;
    }

    protected void dismissDialog() {
        if(activity instanceof DialogControl) {
            ((DialogControl) activity).dismissWaitDialog();
        }
    }

    public void toast(String msg) {
        StringUtils.a(msg);
    }

    public void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://"+url;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.t(TAG).d(className+"=========================== onStop ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.t(TAG).d(className+"=========================== onResume ");
        // Paired with onPageEnd in onPause under the same full class name, so the start and end
        // calls match for each page.
        MobclickAgent.onPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.t(TAG).d(className+"=========================== onPause ");
        MobclickAgent.onPageEnd(getClass().getName());
    }

    protected void trackDisposable(Disposable disposable) {
        // releaseRequests sets this list to null in onDestroyView, so it is created again here.
        if (disposableList == null) {
            disposableList = new ArrayList<>();
        }
        disposableList.add(disposable);
    }

    /**
     * Runs from onDestroyView. It drops the dialog factory and hands every tracked request to
     * EasyHttp.a before discarding the list.
     */
    private void releaseRequests() {
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (disposableList != null) {
            for (Disposable disposable : disposableList) {
                EasyHttp.a(disposable);
            }
            disposableList.clear();
            disposableList = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.t(TAG).d(className+"=========================== onDestroyView ");
        // Detaches the retained view from its container so onCreateView can return it again later;
        // ab itself is kept.
        if(ab != null)    {
            ((ViewGroup) ab.getParent()).removeView(ab);
        }
        releaseRequests();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onActivityCreated.
        // isEventBusEnabled must return the same value at both points.
        if(isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        Logger.t(TAG).d(className+"=========================== onDestroy ");
        clearDisposables();
    }

    /**
     * Returning false skips both registration and unregistration, and with them the login events
     * that onLoginEvent handles.
     */
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.t(TAG).d(className+"=========================== onViewCreated ");
        // Whichever of onViewCreated and setUserVisibleHint(true) comes second triggers the lazy
        // load.
        viewCreated = true;
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        // Example: a page marked visible before its view exists has userVisible true first;
        // onViewCreated then finds both flags set and calls onLazyLoad once.
        if(viewCreated && userVisible) {
            onLazyLoad();
            // Both flags are cleared so later visibility changes do not reload. A new
            // onViewCreated together with a new visible hint is needed to run it again.
            viewCreated = false;
            userVisible = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            userVisible = true;
            tryLazyLoad();
        } else {
            // Hiding only clears userVisible, so a view created while hidden waits for the next
            // visible hint before loading.
            userVisible = false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.t(TAG).d(className+"=========================== onActivityCreated ");
        if(isEventBusEnabled()) {
            // Registered once the host activity exists, and unregistered in onDestroy.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.t(TAG).d(className+"=========================== onStart ");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.t(TAG).d(className+"=========================== onAttach ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.t(TAG).d(className+"=========================== onDetach ");
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "event_login")
    protected void onLoginEvent(AndroidBUSBean androidBUSBean) {
        // Every registered page receives this event. Status 5 calls onLoggedIn, status 6 may show
        // the offline alert, and any other status is ignored.
        switch (androidBUSBean.getStatus()) {
            case 5:
                onLoggedIn();
                break;
            case 6:
                // Pages that are not resumed skip the alert, so a page in the background shows
                // nothing.
                if(!isResumed()) {
                    break;
                }
                // The event's object must be a String here; any other type makes this cast throw.
                String tip = (String) androidBUSBean.getObject();
                LoginUtils.showOfflineAlert(activity, tip, new LoginResultListener() {
                    @Override
                    public void onFinished() {
                        // Closing the alert posts a status 5 event on the same tag. It reaches
                        // every registered page, this one included, and runs their onLoggedIn.
                        AndroidBUSBean androidBUSBean = new AndroidBUSBean(5);
                        EventBus.getDefault().post(androidBUSBean, "event_login");
                    }
                });
                break;
        }
    }
}
