/*
 * Gathers static helpers for attendance check-in and status feedback; the class keeps no state and
 * reads the device through AppContext.getInstance(). openSignPage is the main flow: the Wi-Fi
 * label opens SignWifiActivity directly. Otherwise requestLocationPermissions asks for permissions
 * and, once they are granted, checkGpsEnabled decides whether SignAdjustActivity opens. When GPS
 * or Wi-Fi is off, the check methods show a popup that points to system settings and return false
 * at once, and nothing resumes on its own. The rest show a network toast, a missing-rule popup, a
 * custom weak-signal toast and a one-turn rotation of an image.
 */
package cn.fenletro.hrbp.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.home.SignAdjustActivity;
import cn.fenletro.hrbp.feature.home.SignWifiActivity;
import cn.fenletro.hrbp.utils.permissions.PermissionPageUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionsRequestListener;
import cn.fenletro.hrbp.utils.permissions.PermissionsUtils;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import org.kymjs.kjframe.utils.DensityUtils;

public class CheckerUtils {

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable() {
        // Reports connectivity through Utils.isNetworkConnected on the application context, so no
        // Activity is needed.
        AppContext appContext = AppContext.getInstance();
        return Utils.isNetworkConnected(appContext);
    }

    public static void showNetworkError() {
        AppContext appContext = AppContext.getInstance();
        // The toast appears only when the device is offline; with a connection the call does
        // nothing.
        if (!Utils.isNetworkConnected(appContext)) {
            ToastUtils.show(appContext, "无网络，请检查你的网络！");
        }
    }

    public static void showAttendanceRuleNotSet(Activity activity) {
        // Shows a single-button titled popup; null is passed as the button's listener.
        AlertPopup.showWithTitle(activity, "企业未设置考勤规则", "请联系管理员去完成考勤规则的设置。", "知道了", null, true);
    }

    /**
     * 定位信号弱时显示提示条
     */
    public static void showWeakSignalToast() {
        AppContext context = AppContext.getInstance();
        // Padding and icon size come from DensityUtils.a applied to fixed values, and the toast
        // view is built in code rather than inflated.
        int horizontalPadding = DensityUtils.a(context, 11.52f);
        int iconSize = DensityUtils.a(context, 14.4f);
        int verticalPadding = DensityUtils.a(context, 16.8f);
        LinearLayout toastContainer = new LinearLayout(context);
        toastContainer.setGravity(Gravity.CENTER_VERTICAL);
        toastContainer.setBackgroundResource(R.drawable.bg_location_failure_toast);
        ImageView noticeIv = new ImageView(context);
        noticeIv.setImageResource(R.mipmap.notice);
        noticeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        toastContainer.addView(noticeIv, new LinearLayout.LayoutParams(iconSize, iconSize));
        TextView failureTipTv = new TextView(context);
        failureTipTv.setText("定位信号弱，请稍后重试！");
        failureTipTv.setTextColor(Color.WHITE);
        // setTextSize with a plain float is in sp units.
        failureTipTv.setTextSize(14.4f);
        failureTipTv.setPadding(horizontalPadding, 0, 0, 0);
        toastContainer.addView(failureTipTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        toastContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // A Toast built with new and setView shows the custom layout centred on screen for the
        // short duration.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastContainer);
        toast.show();
    }

    public static void openSignPage(
            final Activity activity, final Fragment fragment,
            String attendance, final String status) {
        // attendance must not be null, since equals is called on it; only this exact label skips
        // the permission and GPS checks.
        if (attendance.equals("查看考勤Wi-Fi")) {
            activity.startActivity(new Intent(activity, SignWifiActivity.class));
        } else {
            requestLocationPermissions(activity, fragment, new PermissionsRequestListener() {
                @Override
                public void onGranted() {
                    if (checkGpsEnabled(activity)) {
                        // The intent is built from the fragment's host activity but started
                        // through the fragment, so the result with request code 126 comes back to
                        // that fragment; status travels as the status extra.
                        FragmentActivity owner = fragment.getActivity();
                        Intent intent = new Intent(owner, SignAdjustActivity.class);
                        intent.putExtra("status", status);
                        fragment.startActivityForResult(intent, 126);
                    }
                }

                // Nothing happens here on denial; requestLocationPermissions itself shows the
                // settings popup.
                @Override
                public void onDenied() {

                }
            });
        }
    }

    public static void requestLocationPermissions(
            final Activity activity, Fragment fragment,
            final PermissionsRequestListener listener) {
        // Location, phone state and storage permissions are requested in one call through the
        // fragment.
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        new PermissionsUtils().request(fragment, permissions, new PermissionsRequestListener() {
            @Override
            public void onGranted() {
                // The listener may be null; the result is then dropped, though a denial still
                // shows the popup below.
                if (listener != null) {
                    listener.onPermissionsGranted();
                }
            }

            @Override
            public void onDenied() {
                if (listener != null) {
                    listener.onPermissionsDenied();
                }
                // After a denial the user gets a two-button popup: cancel does nothing, and the
                // other button opens the app's permission page through PermissionPageUtils.
                AlertPopup.showWithTitleTwoButtons(activity, "请开启定位权限", "开启后能准确定位您的考勤位置，保证您的考勤正常。", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // do nothing
                    }
                }, "去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionPageUtils permissionPageUtils = new PermissionPageUtils(activity);
                        permissionPageUtils.openPermissionPage();
                    }
                }, false);
            }
        });
    }

    /**
     * 签到时，判断GPS是否开启
     */
    public static boolean checkGpsEnabled(final Activity activity) {
        // Returns true only when GPS is on. Otherwise it shows a popup whose second button opens
        // the location source settings, and returns false at once without waiting for the user.
        boolean result = false;
        if (!Utils.isGpsEnabled(AppContext.getInstance())) {
            AlertPopup.showWithTitleTwoButtons(activity, "请打开GPS和WiFi", "当前定位信息不佳，开启GPS和Wifi可提高考勤定位精准度，让签到更简单。", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, "打开GPS", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivity(intent);
                }
            }, false);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 考勤打卡时，判断WiFi是否开启
     */
    public static boolean checkWifiEnabled(final Activity activity) {
        // Same pattern as checkGpsEnabled, applied to Wi-Fi: true when it is enabled, otherwise a
        // popup offering the Wi-Fi settings and an immediate false.
        boolean result = false;
        if (!Utils.isWifiEnabled(AppContext.getInstance())) {
            AlertPopup.showWithTitleTwoButtons(activity, "请打开WiFi", "Wifi未开启，开启后即可提高考勤定位精准度，让签到更简单。", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, "打开Wifi", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    activity.startActivity(intent);
                }
            }, false);
        } else {
            result = true;
        }
        return result;
    }

    public static void rotateImage(final ImageView imageView, long duration) {
        imageView.setVisibility(View.VISIBLE);
        // Turns the view one full circle, 0 to 360 degrees, once over duration milliseconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0, 360);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The image is visible only while it spins. Hiding on end also covers a cancel,
                // since a cancelled animator still reports its end.
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
