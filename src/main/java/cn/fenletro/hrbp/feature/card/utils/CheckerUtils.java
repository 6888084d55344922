/*
 * Helpers for the check-in screens: connectivity checks, alert popups and a custom toast,
 * permission and GPS/WiFi gates, a loading-icon spin, and startSignFlow, which chains several of
 * them. startSignFlow calls requestLocationPermissions, then checkGpsEnabled inside the granted
 * callback, then SignUtils.requestSignInfo and SignUtils.isSignDataAvailable. It opens
 * SignAdjustActivity from the fragment only when each of these passes. Every method is static and
 * keeps no state: application-wide checks go through AppContext.getInstance(), while dialogs and
 * activity launches use the Activity the caller passes in.
 */
package cn.fenletro.hrbp.feature.card.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ParserListener;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.feature.card.dialog.SignAdjustActivity;
import cn.fenletro.hrbp.feature.card.dialog.SignWifiActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.utils.permissions.PermissionsRequestListener;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 签到工具类
 * <p>
 * 1.网络状态检查
 * 2.弹窗提示
 * 3.动画工具
 * 4.权限申请
 * 5.WIFI状态检查
 * 6.GPS状态检查
 * 7.开始打卡
 */

public class CheckerUtils {


    /**
     * Reports connectivity through the application context, so it needs no Activity; unlike
     * showNoNetworkToast it shows nothing.
     */
    public static boolean isNetworkAvailable() {
        AppContext appContext = AppContext.getInstance();
        return Utils.isNetworkConnected(appContext);
    }

    /**
     * Shows the toast only when there is no connection, so callers can call it unconditionally; it
     * returns nothing, so it cannot serve as a gate.
     */
    public static void showNoNetworkToast() {
        AppContext appContext = AppContext.getInstance();
        if (!Utils.isNetworkConnected(appContext)) {  // 网络不给力
            ToastUtils.show(appContext, "无网络，请检查你的网络！");
        }
    }

    /**
     * 显示企业未设置考勤规则提示框
     */
    public static void showNoAttendanceRuleAlert(Activity activity) {
        // Shown by SignUtils.isSignDataAvailable when the selected sign type has no WiFi entries
        // or attendance locations configured.
        AlertPopup.showWithTitle(activity, "企业未设置考勤规则",
                "请联系管理员去完成考勤规则的设置。", "知道了", null, true);
    }

    /**
     * 显示无效打卡提示框
     */
    public static void showInvalidPunchAlert(Activity activity) {
        // Same single-button popup as showNoAttendanceRuleAlert, with a null listener on the
        // button.
        AlertPopup.showWithTitle(activity, "无效打卡",
                "请在规定时间内打卡。", "知道了", null, true);
    }


    /**
     * 显示定位异常信息
     */
    public static void showLocationFailureToast(int imgId,String message){
        // Builds the toast view in code rather than from a layout: a row holding a square icon and
        // white text on the bg_location_failure_toast background, centred on screen.
        // LocationChecker shows it when a location fix times out.
        AppContext appContext = AppContext.getInstance();
        // The three sizes are computed once from the application context and reused: padding is
        // both the gap between icon and text and the row's left and right inset, and
        // verticalPadding is the top and bottom inset.
        int padding = DensityUtils.a(appContext, 11.52f);
        int imgSize = DensityUtils.a(appContext, 14.4f);
        int verticalPadding = DensityUtils.a(appContext, 16.8f);

        LinearLayout container = new LinearLayout(appContext);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundResource(R.drawable.bg_location_failure_toast);

        // FIT_XY stretches the drawable to fill the imgSize square, so an icon with another aspect
        // ratio is distorted rather than letterboxed.
        ImageView icon = new ImageView(appContext);
        icon.setImageResource(imgId);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        container.addView(icon, iconParams);

        TextView contentText = new TextView(appContext);
        contentText.setText(message);
        contentText.setTextColor(Color.WHITE);
        // With a single argument, setTextSize uses scaled pixels, so the text follows the user's
        // font-size setting.
        contentText.setTextSize(14.4f);
        // Left padding only, which separates the text from the icon.
        contentText.setPadding(padding, 0, 0, 0);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(contentText, textParams);

        container.setPadding(padding, verticalPadding, padding, verticalPadding);
        // A Toast built with the constructor has no view of its own, so setView must run before
        // show().
        Toast toast = new Toast(appContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(container);
        toast.show();
    }

    /**
     * 打卡入口：查看考勤WiFi，或在权限、GPS与考勤规则检查通过后进入打卡调整页面
     */
    public static void startSignFlow(boolean isHome, Activity activity,Fragment fragment,String actionLabel, String status) {
        // The WiFi-list action skips permissions, GPS and server checks and returns at once.
        // equals is called on actionLabel, so actionLabel must not be null.
        if (actionLabel.equals("查看考勤WiFi")) {   // 查看WiFi
            activity.startActivity(new Intent(activity, SignWifiActivity.class));
            return;
        }

        // Every later step runs inside the granted callback, so nothing else happens until the
        // permissions are granted.
        requestLocationPermissions(activity, fragment, new PermissionsRequestListener() {
            @Override
            public void onPermissionsGranted() {
                // checkGpsEnabled shows its own dialog and returns false without waiting for the
                // user's choice, so after turning GPS on the user has to start the flow again.
                if (!checkGpsEnabled(activity)) {
                    return;
                }

                // Fetches the card rules from the server on each call; requestSignInfo also caches
                // the parsed SignInfo in AppContext before calling back.
                SignUtils.requestSignInfo(new ParserListener<SignInfo>() {
                    @Override
                    public void onParserSuccess(String info, SignInfo signInfo) {
                        handleSignInfo(info, signInfo);
                    }

                    // Helper inside the anonymous listener; it calls super.onParserSuccess first
                    // so that ParserListener's own handling runs before the rule check.
                    public void handleSignInfo(String info, SignInfo signInfo) {
                        super.onParserSuccess(info, signInfo);

                        // Passing true makes isSignDataAvailable show the no-attendance-rule popup
                        // itself when the sign type has no usable entries, so the false branch
                        // needs no handling here.
                        if (SignUtils.isSignDataAvailable(true, activity,
                                signInfo.getSignType(), signInfo.getLocationList(), signInfo.getWifiMap())) {
                            // 跳转到打卡调整页面
                            FragmentActivity parentActivity = fragment.getActivity();
                            // Started through the fragment with request code 126, so the result
                            // comes back to that fragment's onActivityResult; the home flag and
                            // status string travel as the "home" and "status" extras.
                            Intent intent = new Intent(parentActivity, SignAdjustActivity.class);
                            intent.putExtra("home",isHome);
                            intent.putExtra("status",status);
                            fragment.startActivityForResult(intent,126);
                        }
                    }
                });
            }

            @Override
            public void onPermissionsDenied() {
            }
        });
    }


    /**
     * 申请定位和存储权限
     */
    public static void requestLocationPermissions(Activity activity,Fragment fragment, final PermissionsRequestListener listener) {

        // Two location permissions for the location check plus external-storage read and write;
        // all four go to PermissionUtil in a single request.
        String[] permissionArray = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };


        new PermissionUtil().request(activity, new PermissionUtil.OnGrantedListener() {

            @Override
            public void onGranted() {
                // The listener is optional; when it is null, the outcome of the request is
                // dropped.
                if (listener != null) {
                    listener.onPermissionsGranted();
                }
            }

            @Override
            public void onDenied() {
                if (listener != null) {
                    listener.onPermissionsDenied();
                }
            }
        }, permissionArray);

    }

    /**
     * 检查GPS 如果未打开，弹出提示框引导用户
     */
    public static boolean checkGpsEnabled(final Activity activity) {
        AppContext appContext = AppContext.getInstance();
        // Returns false as soon as the dialog is shown, not after the user answers, so callers
        // must treat false as a signal to stop now.
        if (!Utils.isGpsEnabled(appContext)) {
            AlertPopup.showWithTitleTwoButtons(activity, "请打开GPS和WiFi",
                    "当前定位信息不佳，开启GPS和WiFi可提高考勤定位精准度，让签到更简单。",
                    "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, "打开GPS", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the system location-source settings page, using the activity
                            // captured through the final parameter.
                            Intent locationGPSIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(locationGPSIntent);
                        }
                    }, false);
            return false;
        }

        return true;
    }

    /**
     * 检查wifi是否打开
     */
    public static boolean checkWifiEnabled(final Activity activity) {
        AppContext appContext = AppContext.getInstance();
        // Same pattern as checkGpsEnabled, but it tests WiFi and offers the system WiFi settings
        // page.
        if (!Utils.isWifiEnabled(appContext)) {
            AlertPopup.showWithTitleTwoButtons(activity, "请打开WiFi",
                    "WiFi未开启，开启后即可提高考勤定位精准度，让签到更简单。",
                    "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, "打开WiFi", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent openWifi = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            activity.startActivity(openWifi);
                        }
                    }, false);
            return false;
        }

        return true;
    }


    /**
     * 签到动画
     * 旋转图标，结束后隐藏
     */
    public static void rotateLoadingIcon(final ImageView iconView, long duration) {
        // Makes the icon visible first, so an icon left GONE by an earlier run can spin again.
        iconView.setVisibility(View.VISIBLE);
        // One full turn from 0 to 360 degrees over duration milliseconds; the animator updates the
        // view's rotation property on each frame.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iconView, "rotation",
                0.0F, 360.0F);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the icon when the spin finishes; Android also calls onAnimationEnd after a
                // cancel, so a cancelled spin hides the icon too.
                iconView.setVisibility(View.GONE);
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
