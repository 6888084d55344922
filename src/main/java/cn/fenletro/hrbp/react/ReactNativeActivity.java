/*
 * Hosts React Native content in a LsSimpleBackActivity and ties the shared ReactInstanceManager
 * from AppContext to this activity's lifecycle. Each lifecycle callback calls super, then forwards
 * pause, resume, destroy, new intents and activity results to the manager when it exists. Back
 * presses go to React Native first, which falls back to invokeDefaultOnBackPressed when JS does
 * not handle them; the menu key opens the developer options dialog. The static start methods fill
 * an intent through putPageArgs and start it plainly or for a result from an activity or a
 * fragment.
 */
package cn.fenletro.hrbp.react;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.Map;

public class ReactNativeActivity extends LsSimpleBackActivity implements DefaultHardwareBackBtnHandler {

    @Override
    public void initPage() {
        super.initPage();
        // The native title bar starts hidden; JS can show it again through
        // PluginModule.navigationTitle with "showTitle".
        getTitleBuilder().getTitleBar().setVisibility(View.GONE);
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls super directly, since this class's onBackPressed would hand the press back to
        // React Native again.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ReactInstanceManager mReactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        ReactInstanceManager mReactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ReactInstanceManager mReactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (mReactInstanceManager != null) {
            // This forwarding is what delivers results to activity-event listeners such as
            // PluginModule's image picker handler.
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ReactInstanceManager mReactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReactInstanceManager mReactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReactInstanceManager mReactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (mReactInstanceManager != null) {
            // Passing this as the back handler lets the manager call invokeDefaultOnBackPressed
            // for presses JS leaves unhandled.
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReactInstanceManager mReactInstanceManager = AppContext.getInstance().getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    public static void start(Activity act, Map<String, Object> params, SimpleBackPage page) {
        Intent intent = new Intent(act, ReactNativeActivity.class);
        // putPageArgs fills the intent from params and page before each start variant launches it.
        putPageArgs(params, page, intent);
        act.startActivity(intent);
    }

    public static void startForResultFromFragment(Fragment fgm, Map<String, Object> params, SimpleBackPage page, int requestCode) {
        Intent intent = new Intent(fgm.getActivity(), ReactNativeActivity.class);
        putPageArgs(params, page, intent);
        fgm.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity act, Map<String, Object> params, SimpleBackPage page, int requestCode) {
        Intent intent = new Intent(act, ReactNativeActivity.class);
        putPageArgs(params, page, intent);
        act.startActivityForResult(intent, requestCode);
    }

}
