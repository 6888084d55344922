/*
 * Manages daily repeating clock-in reminders: "go" alarms fire a set number of minutes before each
 * start time, "after" alarms a set number of minutes after each end time. Each alarm is identified
 * by a code, its base time in epoch minutes. The code serves as the PendingIntent request code and
 * is kept both in AppContext lists and as a comma-joined string in per-user preference entries.
 * scheduleAlarm skips codes already listed, records new ones, then sets the AlarmManager alarm.
 * cancelAlarms cancels every listed code. restoreAlarms reloads, cancels and reschedules from
 * UserManager's alarm info. AlarmReminReceiver removes a code once its alarm fires.
 */
package cn.fenletro.hrbp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.AlarmInfo;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.receiver.AlarmReminReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 打卡闹钟工具类
 */
public class AlarmUtils {
	/**
	 * Keys inside the per-user preference file named by getAlarmPrefName.
	 */
	public static final String KEY_GO_ON_OFF = "alarm_go_on_off";
	public static final String KEY_GO_TIME = "alarm_go_time";
	public static final String KEY_GO_CODE = "alarm_go_code";
	public static final String KEY_AFTER_ON_OFF = "alarm_after_on_off";
	public static final String KEY_AFTER_TIME = "alarm_after_time";
	public static final String KEY_AFTER_CODE = "alarm_after_code";

	// 闹钟分成上班打卡和下班打卡
	public static final int TYPE_GO = 1001;
	public static final int TYPE_AFTER = 1002;

	/**
	 * Converts between epoch milliseconds and the minute-based codes.
	 */
	public static final int ONE_MINUTE_MS = 60000;

	public AlarmUtils() {}

	/**
	 * 上班提醒时间选项枚举
	 */
	public static LinkedHashMap<Integer, String> getBeforeWorkOptions() {
		// Keys are minutes of lead time; LinkedHashMap keeps the order 15, 10, 5, 1 for display.
		LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
		map.put(15, "上班前十五分钟");
		map.put(10, "上班前十分钟");
		map.put(5, "上班前五分钟");
		map.put(1, "上班前一分钟");
		return map;
	}

    /**
     * 下班提醒时间选项枚举
     */
    public static LinkedHashMap<Integer, String> getAfterWorkOptions() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();
        map.put(15, "下班后十五分钟");
        map.put(10, "下班后十分钟");
        map.put(5, "下班后五分钟");
        map.put(1, "下班后一分钟");
        return map;
    }

    public static String getAlarmPrefName() {
        // The user id is appended, so each user's switches, minutes and codes are kept apart.
        return "local_alarm_file" + UserManager.getUserId();
    }

    public static boolean isGoAlarmOn() {
        return PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_ON_OFF, false);
    }

    public static int getGoAlarmTime() {
        // Defaults to 15 minutes here, while restoreAlarms reads the same key with a default of 0.
        return PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_TIME, 15);
    }

    public static boolean isAfterAlarmOn() {
        return PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_ON_OFF, false);
    }

    public static int getAfterAlarmTime() {
        return PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_TIME, 15);
    }

	/**
	 * 恢复闹钟
	 */
	public static void restoreAlarms() {
		// Reloads the code lists into AppContext first, so the stored alarms can be cancelled
		// and then scheduled again.
		AppContext app = AppContext.getInstance();

        // 载入闹钟编号
        ArrayList<String> goCodeList = parseAlarmCodes(PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_CODE, ""));
        // The lists must be in AppContext before cancelAlarms runs, because cancelAlarms iterates
        // AppContext's lists, not the preference strings.
        app.setGoAlarmCodes(goCodeList);

        ArrayList<String> afterCodeList = parseAlarmCodes(PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_CODE, ""));
        app.setAfterAlarmCodes(afterCodeList);
        // Passing false keeps the on/off switches. These calls also empty the code lists, so the
        // scheduleAlarm calls below are not skipped as duplicates of the old codes.
        cancelAlarms(TYPE_GO, false);
        cancelAlarms(TYPE_AFTER, false);

        // 获取基本信息
        boolean isGoAlarmOn = PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_ON_OFF, false);
        // With no stored minutes this default of 0 places the reminder exactly at the start or end
        // time.
        int goAlarmTime = PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_TIME, 0);

        boolean isAfterAlarmOn = PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_ON_OFF, false);
        int afterAlarmTime = PreferenceHelper.b(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_TIME, 0);

        // 加载上下班时间
        AlarmInfo goAlarmInfo = UserManager.getFirstAlarmInfo();
        // Two AlarmInfo sources with two start and two end times each give up to four go and four
        // after alarms.
        if (null != goAlarmInfo) {
            // 上班打卡
            if (isGoAlarmOn) {
                // 第一组
                scheduleAlarm(TYPE_GO, goAlarmInfo.getStarted_at1(), -goAlarmTime);
                // 第二组
                scheduleAlarm(TYPE_GO, goAlarmInfo.getStarted_at2(), -goAlarmTime);
            }

            // 下班打卡
            if (isAfterAlarmOn) {
                // 第一组
                scheduleAlarm(TYPE_AFTER, goAlarmInfo.getEnded_at1(), afterAlarmTime);
                // 第二组
                scheduleAlarm(TYPE_AFTER, goAlarmInfo.getEnded_at2(), afterAlarmTime);
            }
        }

        AlarmInfo afterAlarmInfo = UserManager.getSecondAlarmInfo();
        if (null != afterAlarmInfo) {
            // 上班打卡
            if (isGoAlarmOn) {
                // 第一组
                scheduleAlarm(TYPE_GO, afterAlarmInfo.getStarted_at1(), -goAlarmTime);
                // 第二组
                scheduleAlarm(TYPE_GO, afterAlarmInfo.getStarted_at2(), -goAlarmTime);
            }

            // 下班打卡
            if (isAfterAlarmOn) {
                // 第一组
                scheduleAlarm(TYPE_AFTER, afterAlarmInfo.getEnded_at1(), afterAlarmTime);
                // 第二组
                scheduleAlarm(TYPE_AFTER, afterAlarmInfo.getEnded_at2(), afterAlarmTime);
            }
        }
	}

	/**
	 * 首次开启闹钟
	 * @param type 上班或者下班
	 * @param alarmTime 开启时间
     */
	public static void enableAlarm(int type, int alarmTime) {
		// Records the switch and minutes, then schedules without cancelling first; scheduleAlarm's
		// code check stops a second alarm for the same base time. Any type other than the two
		// constants does nothing.
		if (type == TYPE_GO) {
			// 保存设置
			PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_ON_OFF, true);
			PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_TIME, alarmTime);

			// 获取基本信息
			AlarmInfo goAlarmInfo = UserManager.getFirstAlarmInfo();
			if (null != goAlarmInfo) {
				// 第一组
				scheduleAlarm(TYPE_GO, goAlarmInfo.getStarted_at1(), -alarmTime);
				// 第二组
				scheduleAlarm(TYPE_GO, goAlarmInfo.getStarted_at2(), -alarmTime);
			}

			AlarmInfo afterAlarmInfo = UserManager.getSecondAlarmInfo();
			if (null != afterAlarmInfo) {
				// 第一组
				scheduleAlarm(TYPE_GO, afterAlarmInfo.getStarted_at1(), -alarmTime);
				// 第二组
				scheduleAlarm(TYPE_GO, afterAlarmInfo.getStarted_at2(), -alarmTime);
			}
		} else if (type == TYPE_AFTER) {
			// 保存设置
			PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_ON_OFF, true);
			PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_TIME, alarmTime);

            // 获取基本信息
			AlarmInfo goAlarmInfo = UserManager.getFirstAlarmInfo();
			if (null != goAlarmInfo) {
				// 第一组
				scheduleAlarm(TYPE_AFTER, goAlarmInfo.getEnded_at1(), alarmTime);
				// 第二组
				scheduleAlarm(TYPE_AFTER, goAlarmInfo.getEnded_at2(), alarmTime);
			}

            AlarmInfo afterAlarmInfo = UserManager.getSecondAlarmInfo();
            if (null != afterAlarmInfo) {
                // 第一组
                scheduleAlarm(TYPE_AFTER, afterAlarmInfo.getEnded_at1(), alarmTime);
                // 第二组
                scheduleAlarm(TYPE_AFTER, afterAlarmInfo.getEnded_at2(), alarmTime);
            }
		}
	}

	/**
	 * 设置闹钟
     */
	public static void scheduleAlarm(int type, String goTime, int preMinutes) {
		if (StringUtils.a(goTime)) {
			return;
		}

		// goTime is parsed with the pattern yyyy-MM-dd HH:mm, so the base time has minute
		// precision.
		long goTimeMs = DateUtils.parseToMillis(goTime, "yyyy-MM-dd HH:mm");
		// 格式化字符串时间（服务器）：精确到分钟
		// 当前机器时间（客户端）：单位为毫秒
		long timeBeforeMs = goTimeMs + ONE_MINUTE_MS * preMinutes - Calendar.getInstance().getTimeInMillis();

		if (timeBeforeMs > 0) {
			// The code is the unshifted base time in whole minutes, e.g. 1,700,000,000,000 ms /
			// 60000 = 28,333,333, so it stays the same whatever the lead time. An int holds about
			// 2.1 billion minutes, roughly 4000 years from the epoch.
			String code = String.valueOf((int)(goTimeMs / ONE_MINUTE_MS));
			ArrayList<String> alarmCodes;

			// 上班打卡
			if (type == AlarmUtils.TYPE_GO) {
				alarmCodes = AppContext.getInstance().getGoAlarmCodes();

				// An already listed code returns before any alarm is set, so one base time never
				// gets two alarms.
				if (alarmCodes.contains(String.valueOf((int)(goTimeMs / ONE_MINUTE_MS)))) {
					return;
				}

				// 保存
				addAlarmCode(type, code, alarmCodes);
			} else if (type == AlarmUtils.TYPE_AFTER) {
				// 下班打卡
				alarmCodes = AppContext.getInstance().getAfterAlarmCodes();

				if (alarmCodes.contains(String.valueOf((int)(goTimeMs / ONE_MINUTE_MS)))) {
					return;
				}

				// 保存
				addAlarmCode(type, code, alarmCodes);
			} else {
				// An unknown type records nothing and sets no alarm.
				return;
			}

			// 设置闹钟
			setRepeatingAlarm(type, (int)(goTimeMs / ONE_MINUTE_MS), timeBeforeMs + SystemClock.elapsedRealtime());
		}
	}

    /**
     * 增加编号
     * @param type 类型
     * @param code 编号
     * @param codes 要添加的集合
     */
    public static void addAlarmCode(int type, String code, ArrayList<String> codes) {
        // 添加
        codes.add(code);

        if (type == TYPE_GO) {
            code = AlarmUtils.joinAlarmCodes(codes);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_CODE, code);
        } else if (type == TYPE_AFTER) {
            code = AlarmUtils.joinAlarmCodes(codes);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_CODE, code);
        }

    }

    /**
     * 设置每天重复的闹钟
     */
	public static void setRepeatingAlarm(int type, int requestCode, long timeMs) {
		Intent intent = new Intent(AppContext.getInstance(), AlarmReminReceiver.class);
		intent.putExtra(AlarmReminReceiver.EXTRA_TYPE, type);
		intent.putExtra(AlarmReminReceiver.EXTRA_CODE, String.valueOf(requestCode));
		// The minute code is the request code, so cancelAlarm can rebuild a matching
		// PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one carrying the same code.
		PendingIntent pi = PendingIntent.getBroadcast(AppContext.getInstance(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) AppContext.getInstance().getSystemService(Context.ALARM_SERVICE);
		// 每天打卡
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeMs, AlarmManager.INTERVAL_DAY, pi);
	}

    /**
     * 取消闹钟
     * @param type 上班或者下班
     * @param cancelPrefAttr 是否同时关闭开关设置
     */
	public static void cancelAlarms(int type, boolean cancelPrefAttr) {
		if (type == TYPE_GO) {
			ArrayList<String> alarmCodeList = AppContext.getInstance().getGoAlarmCodes();
			// Each stored code is turned back into the int request code that was used when
			// scheduling.
			for (int i = 0; i < alarmCodeList.size(); i++) {
				// 取消闹钟
				cancelAlarm(StringUtils.a((Object) alarmCodeList.get(i)));
			}

            // 全部移除
            AppContext.getInstance().setGoAlarmCodes(new ArrayList<String>());
			// 清掉相关设置
			PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_CODE, "");

            if (cancelPrefAttr) {
                PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_ON_OFF, false);
			}
		} else if (type == TYPE_AFTER) {
			ArrayList<String> alarmCodeList = AppContext.getInstance().getAfterAlarmCodes();
			for (int i = 0; i < alarmCodeList.size(); i++) {
				// 取消闹钟
				cancelAlarm(StringUtils.a((Object) alarmCodeList.get(i)));
			}

            // 全部移除
            AppContext.getInstance().setAfterAlarmCodes(new ArrayList<String>());
			// 清掉相关设置
			PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_CODE, "");

            if (cancelPrefAttr) {
                PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_ON_OFF, false);
            }
		}
	}

    /**
     * 取消闹钟
     */
	public static void cancelAlarm(int requestCode) {
		AlarmManager am = (AlarmManager) AppContext.getInstance().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(AppContext.getInstance(), AlarmReminReceiver.class);
		// PendingIntent matching ignores extras, so an intent with only the receiver class and the
		// same request code finds the scheduled alarm.
		am.cancel(PendingIntent.getBroadcast(AppContext.getInstance(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT));
	}

    /**
     * 快速设置相关的提前打卡时间，会考虑是否存在相应闹钟
     *
     * @param type 上下班标志
     * @param changeTime 改变后的提前打卡分钟数
     */
    public static void updateAlarmTimes(int type, int changeTime) {
        /**
         * 设置是否开启
         * 同时根据时间设置闹钟时间
         */
        if (type == TYPE_GO) {
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_ON_OFF, true);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_TIME, changeTime);
            // Collects only the codes that get a new alarm. Only the preference string is rebuilt
            // from it; the AppContext list keeps every old code.
            ArrayList<String> alarmCode = new ArrayList<String>();

            // 遍历设置的时间
            ArrayList<String> oldAlarm = AppContext.getInstance().getGoAlarmCodes();
            for (int i = 0; i < oldAlarm.size(); i++) {
                // 本来的打卡时间
                int alarmTime = StringUtils.a((Object) oldAlarm.get(i));
                cancelAlarm(alarmTime);

                // 格式化字符串时间（服务器）：精确到分钟
                // 当前机器时间（客户端）：单位为毫秒
                long timeInMinute = alarmTime * 60000L - changeTime * ONE_MINUTE_MS - Calendar.getInstance().getTimeInMillis();

                // Codes whose new trigger has already passed are cancelled and not rescheduled,
                // and drop out of the stored string.
                if (timeInMinute > 0) {
                    // 设置新的闹钟
                    setRepeatingAlarm(TYPE_GO, alarmTime, timeInMinute + SystemClock.elapsedRealtime());
                    alarmCode.add(oldAlarm.get(i));
                }
            }

            // 重新恢复设置
            String tmpCode = AlarmUtils.joinAlarmCodes(alarmCode);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_CODE, tmpCode);
        } else if (type == TYPE_AFTER) {
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_ON_OFF, true);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_TIME, changeTime);
            ArrayList<String> alarmCode = new ArrayList<String>();

            // 遍历设置的时间
            ArrayList<String> oldAlarm = AppContext.getInstance().getAfterAlarmCodes();
            for (int i = 0; i < oldAlarm.size(); i++) {
                // 本来的打卡时间
                int alarmTime = StringUtils.a((Object) oldAlarm.get(i));
                cancelAlarm(alarmTime);

                // 格式化字符串时间（服务器）：精确到分钟
                // 当前机器时间（客户端）：单位为毫秒
                long timeInMinute = alarmTime * 60000L + changeTime * ONE_MINUTE_MS - Calendar.getInstance().getTimeInMillis();

                if (timeInMinute > 0) {
                    // 设置新的闹钟
                    setRepeatingAlarm(TYPE_AFTER, alarmTime, timeInMinute + SystemClock.elapsedRealtime());
                    alarmCode.add(oldAlarm.get(i));
                }
            }

            // 重新恢复设置
            String tmpCode = AlarmUtils.joinAlarmCodes(alarmCode);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_CODE, tmpCode);
        }
    }

    /**
     * 移除编号
     *
     * @param type 上下班
     * @param matchStr 匹配串
     */
    public static void removeAlarmCode(int type, String matchStr) {
        if (StringUtils.a(matchStr)) {
            return;
        }

        if (type == TYPE_GO) {
            // 获取
            ArrayList<String> tmpArr = AppContext.getInstance().getGoAlarmCodes();
            // Removes one matching entry from the AppContext list in place. The joined string is
            // rewritten below even when no code matched.
            if (tmpArr.contains(matchStr)) {
                tmpArr.remove(matchStr);
            }

            matchStr = AlarmUtils.joinAlarmCodes(tmpArr);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_GO_CODE, matchStr);
        } else if (type == TYPE_AFTER) {
            // 获取
            ArrayList<String> tmpArr = AppContext.getInstance().getAfterAlarmCodes();
            if (tmpArr.contains(matchStr)) {
                tmpArr.remove(matchStr);
            }

            matchStr = AlarmUtils.joinAlarmCodes(tmpArr);
            PreferenceHelper.a(AppContext.getInstance(), getAlarmPrefName(), KEY_AFTER_CODE, matchStr);
        }
    }

    /**
     * 从编码提取
     *
     * @param codes 已存在的
     * @return 格式化后的
     */
    public static ArrayList<String> parseAlarmCodes(String codes) {
        ArrayList<String> tmpArr = new ArrayList<String>();
        if (!StringUtils.a(codes)) {
            // "28333333,28333348" becomes two entries; String.split drops trailing empty pieces,
            // so a trailing comma adds nothing.
            String codeArr[] = codes.split(",");
            for (int i = 0; i < codeArr.length; i++) {
                tmpArr.add(codeArr[i]);
            }
        }
        return tmpArr;
    }

    /**
     * 将集合还原成串
     * @param codes 数据集
     * @return 集合格式化后的字符串
     */
    public static String joinAlarmCodes(ArrayList<String> codes) {
        // Inverse of parseAlarmCodes: ["28333333","28333348"] joins to "28333333,28333348", and an
        // empty list yields an empty string.
        StringBuffer tmpBuf = new StringBuffer();
        for (int i = 0; i < codes.size(); i++) {
            if (i > 0) {
                tmpBuf.append(",");
            }
            tmpBuf.append(codes.get(i));
        }
        return tmpBuf.toString();
    }
}
