/*
 * Matches the device's WiFi against the configured WiFi map through WiseFy and passes the returned
 * MAC string to SignUtils.handleResult; setCheckParams must run before checkWifi.
 */
package cn.fenletro.hrbp.feature.card.utils;

import android.content.Context;

import cn.fenletro.hrbp.utils.wifi.WiseFy;

import java.util.Map;

/**
 * WiFi 匹配验证
 */

public class WifiChecker {
    private SignUtils signUtils ;

    private Map<String, String> wifiMap;

    private WiseFy wiseFy;

    public WifiChecker(Context context){
        wiseFy = new WiseFy.withContext(context)
                .enableLogging(true)
                .build();
    }

    public void setCheckParams(SignUtils signUtils,Map<String, String> wifiMap){
        this.signUtils = signUtils;
        this.wifiMap = wifiMap;
    }

    public void checkWifi(){
        // The lookup returns directly, so the result reaches SignUtils within this same call.
        String mac = wiseFy.findMatchedWifiMac(wifiMap);
        if (signUtils != null){
            signUtils.handleResult(mac);
        }
    }
}
