/*
 * Renders the React Native component "HrbpContainer" inside the fragment's layout with startup
 * props. initArgs builds the params map from the activity intent's "request_data" JSON plus token,
 * module name, user agent and host values; initView wraps that map as a Bundle under "data" and
 * starts the app in a gesture-handler root view; onDestroy unmounts it. initView reads params, so
 * it depends on initArgs having run first.
 */
package cn.fenletro.hrbp.react;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.utils.ParamsUtils;
import cn.fenletro.hrbp.utils.Utils;

import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.HashMap;

public class ReactNativeFragment extends LsBaseFragment {
    private ReactRootView reactRootView;

    public static final String MODULE_NAME_KEY = "module_name";

    protected HashMap<String, Object> params;
    protected String requestData;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_react_suggestion;
    }

    @Override
    protected void initArgs() {
        requestData = getActivityIntent().getStringExtra("request_data");

        HashMap<String, Object> hashMap = new HashMap<>();
        params = ParamsUtils.parseJsonMap(requestData, hashMap);
        // Falls back to an empty map so the puts below never act on null.
        if (params == null) {
            params = new HashMap<>();
        }
        // These entries are added after parsing, so they overwrite same-named keys from
        // request_data.
        params.put("token", UserManager.getToken());
        String moduleName = getActivityIntent().getStringExtra(MODULE_NAME_KEY);
        params.put("module", moduleName);
        params.put("User-Agent", Utils.getUserAgent(Utils.getDeviceInfo()));
        // Fixed host values handed to JS under the APP_* keys.
        params.put("APP_HOST", "https://api.company.example");
        params.put("APP_ADMIN_HOST", "https://adminapi.company.example");
        params.put("APP_H5_HOST", "https://hybrid.company.example");
        super.initArgs();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        Bundle bundle = ParamsUtils.mapToBundle(params, new Bundle());
        Bundle initProps = new Bundle();
        initProps.putBundle("data", bundle);

        // The root view is created with the application context rather than the hosting activity.
        reactRootView = new RNGestureHandlerEnabledRootView(AppContext.getInstance());
        reactRootView.startReactApplication(
            AppContext.getInstance().getReactInstanceManager(),
            "HrbpContainer",
            initProps);
        // Only a LinearLayout root receives the React view; any other root leaves it unattached.
        if (mRootView instanceof LinearLayout) {
            ((LinearLayout) mRootView).addView(reactRootView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reactRootView != null) {
            // Unmounting stops the JS app for this root; nulling the field keeps a second
            // onDestroy from unmounting again.
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
    }
}
