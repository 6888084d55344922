/*
 * Shows a hybrid web page inside a simple-back activity and returns the page's answer to the
 * fragment that opened it. start launches it for a result with request code 118. initData fills
 * url before the base setup runs. initViews registers the page's "odd_sure" handler, sends the
 * user token to the page's "init" handler and then loads the url.
 */
package cn.fenletro.hrbp.expect.apply.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApplySignChooseFragment extends LsBaseWebFragment {

    public static void start(Fragment fragment) {
        LsSimpleBackActivity.startForResult(fragment, null, SimpleBackPage.APPLY_SIGN_CHOOSE, 118);
    }

    @Override
    protected void initData() {
        url = "https://hybrid.365hrbp.com/#/mine_resign";
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_web;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        // The page's data string goes back unchanged as the "data" extra with result code 1018.
        // The activity then closes, so the opener receives the string in its result callback.
        webView.registerHandler("odd_sure", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.d((Object) data);
                Intent intent = new Intent();
                intent.putExtra("data", data);
                activity.setResult(1018, intent);
                activity.finish();
            }
        });
        // Sends the token to the page as JSON text with a single "token" key; the page's reply is
        // only logged.
        Map<String, Object> token = new HashMap<>();
        token.put("token", UserManager.getToken());
        JSONObject tokenObject = DataManage.mapToJson(new JSONObject(), token);
        webView.callHandler("init", tokenObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logger.d((Object) data);
            }
        });
        // Nothing is loaded when url is empty.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }
}
