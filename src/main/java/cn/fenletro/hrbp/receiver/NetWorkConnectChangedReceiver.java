package cn.fenletro.hrbp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.utils.Utils;

import org.simple.eventbus.EventBus;

/**
 * Registered for connectivity and Wi-Fi state broadcasts; each one is passed on as a
 * "wifi_change" event with status 0 and, as object, whether the phone is now on Wi-Fi.
 */
public class NetWorkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidBUSBean event = new AndroidBUSBean(0);
        event.setObject(Utils.isWifiConnected(context));
        EventBus.getDefault().post(event, "wifi_change");
    }
}
