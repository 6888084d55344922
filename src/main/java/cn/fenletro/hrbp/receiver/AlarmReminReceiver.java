/*
 * Turns a fired clock-in alarm into a user notification. The alarm's type and code come from the
 * intent extras that AlarmUtils.setRepeatingAlarm put there. The code is first handed to
 * AlarmUtils.removeAlarmCode so the list of pending alarm codes forgets it. A notification whose
 * text depends on the type is then posted.
 */
package cn.fenletro.hrbp.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.List;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.utils.AlarmUtils;

import com.orhanobut.logger.Logger;

public class AlarmReminReceiver extends BroadcastReceiver{
	public static final String EXTRA_TYPE = "TYPE";
	public static final String EXTRA_CODE = "CODE";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.a("闹铃提示打卡");

		// A missing type extra gives 0, which matches neither case below, so the notification is
		// posted with a title but no content text.
		int type = intent.getIntExtra(EXTRA_TYPE, 0);
		// 已经广播提示了，移除相关的标志
		String code = intent.getStringExtra(EXTRA_CODE);
		AlarmUtils.removeAlarmCode(type, code);

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
		String packageName = cn == null ? null : cn.getPackageName();
		String topActivity = cn == null ? null : cn.getClassName();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getInstance());
		builder.setTicker("示例企业打卡提醒");
		builder.setContentTitle("示例企业");
		switch (type) {
			case AlarmUtils.TYPE_GO:
				builder.setContentText("上班打卡提醒！");
				break;
			case AlarmUtils.TYPE_AFTER:
				builder.setContentText("下班打卡提醒！");
				break;
		}
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		// -1 sets every default flag bit (NotificationCompat.DEFAULT_ALL), turning on the default
		// sound, vibration and lights together.
		builder.setDefaults(-1);
		Notification notification = builder.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each new reminder replace the previous one if it is still showing.
		nm.notify(1, notification);
	}
}
