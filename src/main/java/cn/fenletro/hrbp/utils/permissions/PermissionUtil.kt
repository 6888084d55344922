/*
 * Wraps runtime permission requests for an activity. Each request overload stores the activity and
 * listener, builds a permission request and hands it to doRequest, which attaches a granted action
 * and a denied action and then starts it. The granted path calls onGranted. The denied path calls
 * onDenied and, when a check on the denied list holds, shows a settings dialog. The actions and
 * dialogs read the shared fields when they run, so a request call must come before any of them.
 */
package cn.fenletro.hrbp.utils.permissions

import android.app.Activity
import android.content.Context
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.utils.ToastUtils
import com.orhanobut.logger.Logger
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.Setting
import com.yanzhenjie.permission.runtime.PermissionRequest

/**
 * Holds the state of the latest request only. Each request call replaces the activity, listener
 * and pending request, and each dialog is built anew when it shows, on the activity and with the
 * request current at that time.
 */
class PermissionUtil {

    /**
     * Assigned at the start of each request call, before doRequest runs, so the dialogs use the
     * activity of the latest request. Any read before the first request throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity
    private var permissionRequest: PermissionRequest? = null
    /**
     * The actions read this field when they fire, not when the request is made, so a late result
     * from an earlier request reaches whichever listener was set last.
     */
    private var grantedListener: OnGrantedListener? = null
    private val mRationale: Rationale<List<String>> by lazy() {
        object : Rationale<List<String>> {
            override fun a(context: Context, list: List<String>, executor: RequestExecutor) {
                Logger.a(TAG).a("--------------------------showRationale 询问用户是否继续授权 --------------------------------")
                // 这里使用一个Dialog展示没有这些权限应用程序无法继续运行，询问用户是否继续授权
                // Built on each call, so the buttons go on with this request's executor.
                val rationaleDialog = AlertDialog.Builder(mActivity)
                        .setCancelable(true)
                        .setTitle(R.string.title_dialog)
                        .setMessage("为保证功能正常使用，需要您授权以下权限")
                        .setPositiveButton(R.string.setting) { _, _ -> executor.b() }
                        .setNegativeButton(R.string.cancel) { _, _ -> executor.c() }
                        .create()
                rationaleDialog.show()
            }
        }
    }

    /**
     * onGranted runs from the first action attached in doRequest, and onDenied runs from the
     * second.
     */
    interface OnGrantedListener {
        fun onGranted()
        fun onDenied()
    }

    /**
     * Both bodies are empty, so a subclass overrides only the callback it needs.
     */
    open class SimpleGrantedListener : OnGrantedListener {
        override fun onGranted() {}
        override fun onDenied() {}
    }

    /**
     * @param listener 权限获取结果回调
     * @param permissions 权限 {Manifest.permission.READ_EXTERNAL_STORAGE}
     */
    fun request(activity: Activity, listener: OnGrantedListener, vararg permissions: String) {
        mActivity = activity
        grantedListener = listener
        // The spread passes each permission as its own vararg argument; the groups overload does
        // the same with whole arrays.
        permissionRequest = AndPermission.a(mActivity).a().a(*permissions)
        doRequest()
    }

    /**
     * @param listener 权限获取结果回调
     * @param groups 权限组 {Permission.Group.STORAGE}
     */
    fun request(activity: Activity, listener: OnGrantedListener, vararg groups: Array<String>) {
        mActivity = activity
        grantedListener = listener
        permissionRequest = AndPermission.a(mActivity).a().a(*groups)
        doRequest()
    }

    private fun doRequest() {
        // The !! holds because both request overloads assign permissionRequest just before calling
        // this method.
        permissionRequest!!
        .a( object : Action<List<String>> {
            override fun a(data: List<String>) {
                grantedListener?.onGranted()
                Logger.a(TAG).a("--------------------------onGranted --------------------------------")
            }
        })
        .b( object : Action<List<String>> {
            override fun a(deniedPermissions: List<String>) {
                Logger.a(TAG).a("--------------------------onDenied --------------------------------")
                // The listener hears of the denial first, whether or not the dialog below is
                // shown.
                grantedListener?.onDenied()
                // The settings dialog appears only when this check on the denied list returns
                // true; otherwise the denial ends with onDenied.
                if (AndPermission.a(mActivity, deniedPermissions)) {
                    Log.d(TAG, "--------------------------hasAlwaysDeniedPermission 询问用户是否去设置中授权--------------------------------")
                    // The message lists this denial's permissions one per line.
                    val settingDialog = AlertDialog.Builder(mActivity)
                            .setCancelable(true)
                            .setTitle(R.string.title_dialog)
                            .setMessage(mActivity.getString(R.string.message_permission_always_failed,
                                    TextUtils.join("\n", Permission.a(mActivity, deniedPermissions))))
                            .setPositiveButton(R.string.setting) { di, _ -> AndPermission.a(mActivity).a().a().a(Setting.Action { di.dismiss() }).b() }
                            .setNegativeButton(R.string.cancel) { di, _ -> ToastUtils.show(mActivity, "获取相关权限失败！"); di.dismiss() }
                            .create()
                    settingDialog.show()
                }
            }
        })
        .y_()
    }

    companion object {
        private const val TAG = "PermissionUtil"
    }
}
