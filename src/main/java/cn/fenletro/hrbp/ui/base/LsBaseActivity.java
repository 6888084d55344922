/*
 * Base activity. onCreate registers with the simple EventBus when isEventBusEnabled allows, sets
 * up a progress dialog factory and runs the page hooks in a fixed order. k() sets the layout and
 * marks the content ready. onClick drops fast repeat clicks before calling onWidgetClick.
 * onDestroy undoes the bus registration, runs unregisterEvents and passes each recorded Disposable
 * to EasyHttp.a. One WaitDialog is created lazily and reused.
 */
package cn.fenletro.hrbp.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.feature.dialog.AniWaitDialog;
import cn.fenletro.hrbp.ui.dialog.DialogControl;
import cn.fenletro.hrbp.ui.dialog.DialogHelper;
import cn.fenletro.hrbp.ui.dialog.WaitDialog;
import cn.fenletro.hrbp.utils.Utils;

import com.gyf.barlibrary.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.subsciber.IProgressDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.kymjs.kjframe.SupportActivity;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public abstract class LsBaseActivity extends SupportActivity implements DialogControl{

    private InputMethodManager inputMethodManager;
    /**
     * Set in k(). Until then the wait dialog methods do nothing and showWaitDialog returns null.
     */
    private boolean contentReady;

    /**
     * releaseResources hands each entry to EasyHttp.a and then sets the list to null, so
     * addDisposable after onDestroy throws NullPointerException.
     */
    protected ArrayList<Disposable> disposables = new ArrayList<>();

    protected IProgressDialog progressDialog = null;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Registration here and unregistration in onDestroy both check isEventBusEnabled, so an
        // override must return the same value both times.
        if (this.isEventBusEnabled()){
            EventBus.getDefault().register(this);
        }
        progressDialog = new IProgressDialog() {
            @Override
            public Dialog a() {
                // Each a() call builds a new AniWaitDialog in the DialogWait style on this
                // activity.
                return new AniWaitDialog(LsBaseActivity.this, R.style.DialogWait);
            }
        };
        // The page hooks run once the content view is set, its views are bound and initData and
        // initWidget have run: the extras first, then the page, its title and data, tabs, views,
        // and last the subclass's own event registration.
        readStatusExtra();
        initPage();
        initTitleAndData();
        setupTabs();
        setupViews();
        initViews();
        registerEvents();
    }

    /** Reads the status extras of the starting intent. */
    public void readStatusExtra() {
    }

    /** Shows the page's main content. */
    public void initPage() {
    }

    /** Sets up the title bar and the page's data. */
    public void initTitleAndData() {
    }

    /** Builds the page's tabs. */
    public void setupTabs() {
    }

    /** Sets up the page's views. */
    public void setupViews() {
    }

    /** Sets up the page's views; runs after setupViews. */
    public void initViews() {
    }

    /** Registers the page's own event listeners; undone in unregisterEvents. */
    public void registerEvents() {
    }

    /** Undoes registerEvents; runs in onDestroy. */
    public void unregisterEvents() {
    }

    /** Shows fragment in the container with this id, in place of the one shown there. */
    protected void replaceFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    protected void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void k() {
        setContentView(getLayoutId());
        initImmersionBar();
        contentReady = true;
    }

    protected abstract int getLayoutId();

    /**
     * 手动统一取消订阅
     * @param disposable
     */
    protected void addDisposable(Disposable disposable){
        disposables.add(disposable);
    }

    /**
     * 初始化沉浸式状态栏
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar().init();
    }


    @Override
    public void onClick(View v) {
        // Clicks for which Utils.isFastClick returns true are dropped and never reach
        // onWidgetClick.
        if (!Utils.isFastClick()) {
            onWidgetClick(v);
        }
    }

    protected void onWidgetClick(View v){

    }

    protected void showToast(String str){
        Toast.makeText(AppContext.getInstance(),str,Toast.LENGTH_SHORT).show();
    }


    protected boolean isEventBusEnabled(){
        return true;
    }

    protected void closeActivity() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs in this order: the subclass hook, bus unregistration, then release of the dialog
        // factory and the Disposables.
        unregisterEvents();
        if (this.isEventBusEnabled()){
            EventBus.getDefault().unregister(this);
        }
        this.releaseResources();
        inputMethodManager = null;
        ImmersionBar.with(this).destroy();
    }


    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after finish, using the view that still has focus.
        this.hideKeyboard();
    }


    /**
     * 隐藏键盘
     */
    public void hideKeyboard(){
        View view = getCurrentFocus();
        if (inputMethodManager == null){
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // The input manager is fetched once and cached. With no focused view or no input service,
        // nothing is hidden.
        if ((view != null) && (inputMethodManager != null)){
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Subscriber(tag = "event_login")
    protected void onLoginEvent(AndroidBUSBean androidBUSBean){
        // Only events whose status equals 5 trigger a().
        if (androidBUSBean.getStatus() == 5) {
            this.a();
        }
    }


    private void releaseResources() {
        if (progressDialog != null){
            progressDialog = null;
        }
        if (disposables != null){
            for (Disposable disposable : disposables){
                EasyHttp.a(disposable);
            }
            disposables.clear();
            disposables = null;
        }
    }

    private WaitDialog waitDialog;

    @Override
    public WaitDialog showWaitDialog() {
        return this.showWaitDialog(R.string.loading);
    }

    @Override
    public WaitDialog showWaitDialog(int resid) {
        return this.showWaitDialog(this.getString(resid));
    }

    @Override
    public WaitDialog showWaitDialog(String tip) {
        // Returns null before k() has run, so callers must handle a null dialog.
        if (!contentReady) {
            return null;
        }

        // The dialog is built once with the first tip. Later calls only change its message and
        // show it again.
        if (waitDialog == null) {
            waitDialog = DialogHelper.getWaitDialog(this, tip);
        }

        if (waitDialog != null){
            waitDialog.setMessage(tip);
            waitDialog.show();
        }
        return waitDialog;
    }

    @Override
    public void dismissWaitDialog() {
        if (!contentReady)
            return;

        if (waitDialog != null) {
            try {
                // The field is cleared only when dismiss does not throw. Otherwise the old dialog
                // stays and the next show reuses it.
                waitDialog.dismiss();
                waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
