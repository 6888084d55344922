package cn.fenletro.hrbp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.fenletro.hrbp.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push broadcasts. A tapped notification opens the main screen with the push's extras
 * JSON as "JPJSON", whose "url" the main screen then opens; other broadcasts are left alone.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent main = new Intent(context, MainActivity.class);
            main.putExtra("JPJSON", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(main);
        }
    }
}
