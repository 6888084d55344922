/*
 * Adapts the card feature's sign-in checker to SignResultListener. The constructor wraps the inner
 * checker around a callback that forwards every SignResult to dispatch, and dispatch calls both
 * listener forms, the short one first. setSignConfig hands the rule to the inner checker, and
 * startSign runs it. The listener can be set or replaced at any time, because dispatch reads it
 * only when a result arrives.
 */
package cn.fenletro.hrbp.utils.sign;

import android.content.Intent;

import cn.fenletro.hrbp.bean.LocationInfo;
import cn.fenletro.hrbp.bean.SignResult;

import java.util.List;
import java.util.Map;

/**
 * Sign-in check for the pages that take the result as numbers and a name: runs the card page's
 * {@link cn.fenletro.hrbp.feature.card.utils.SignUtils} (which fetches the current rule, then
 * locates and/or checks the Wi-Fi) and hands each result to the listener in both forms.
 */
public class SignUtils {

    private final cn.fenletro.hrbp.feature.card.utils.SignUtils signUtils;
    private SignResultListener listener;

    public SignUtils() {
        this(null);
    }

    public SignUtils(SignResultListener listener) {
        this.listener = listener;
        this.signUtils = new cn.fenletro.hrbp.feature.card.utils.SignUtils(
                new cn.fenletro.hrbp.feature.card.utils.SignUtils.SignResultListener() {
                    @Override
                    public void onSignResult(SignResult result) {
                        dispatch(result);
                    }
                });
    }

    public void setSignResultListener(SignResultListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the rule to check with; startSign fetches the current rule again before it checks.
     */
    public void setSignConfig(int signType, List<LocationInfo> locations, Map<String, String> wifiMap) {
        signUtils.prepareSign(signType, locations, wifiMap);
    }

    public void startSign() {
        signUtils.startSign(false, null);
    }

    /**
     * The check asks for no activity results (permissions and settings are handled before it
     * starts), so there is nothing to resume here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void dispatch(SignResult result) {
        // Without a listener, results are dropped, not queued, so a listener set later sees only
        // later checks.
        if (listener == null || result == null) {
            return;
        }
        // An unable result gives the short form an empty name, and a null name also becomes "", so
        // that form never gets null. The long form gets the raw result text as it is.
        String name = result.isUnable() ? "" : result.getResult();
        listener.onSignResult(result.getMode(), name == null ? "" : name);
        listener.onSignResult(result.getType(), result.getMode(), result.isUnable(), result.getResult(),
                result.getMode());
    }
}
