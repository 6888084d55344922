/*
 * Collects top-level Kotlin extension helpers for Android contexts, activities, fragments, views
 * and RxJava observables. They cover view inflation, building intents and launching activities or
 * services, centered toasts, phone masking, hiding the keyboard, pixel and color lookups, and text
 * formatting of durations, ages and file sizes. The click-throttle functions share per-view state
 * kept in two view tags. The interval is written by the setters, and each click reads it together
 * with the last click time, then records the new time. toSignedJson reads the token from
 * UserManager.
 */
package cn.privebex.travel.airporttravel.utils

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import cn.fenletro.hrbp.common.UserManager

import com.google.gson.Gson

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

val appTag: String = "Privebex"


/**
 * layoutInflater
 *
 * @return LayoutInflater
 */
fun Context.layoutInflater(): LayoutInflater {
    return LayoutInflater.from(this)
}

/**
 * layoutInflate
 *
 * @param layoutId layoutId
 * @param parent 填充进的容器（默认为null）
 * @param attachToRoot 是否填充进容器（默认为false）
 * @return 生成的新View（依赖<code>layoutId</code>）
 */
fun Context.inflate(@LayoutRes layoutId: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false): View {
    // When parent is null, attachToRoot has no effect and the returned View is the inflated layout
    // root, not attached to any container.
    return LayoutInflater.from(this).inflate(layoutId, parent, attachToRoot)
}

/**
 * Intent 扩展
 */
inline fun <reified T> Context.intentFor(): Intent {
    return Intent(this, T::class.java)
}

/**
 * Intent 扩展
 */
inline fun <reified T> Context.intentFor(init_block:Intent.()->Unit ): Intent {
    val intent = Intent(this, T::class.java)
    // The block runs on the new Intent before it is returned, so extras or flags set inside it
    // travel with the Intent.
    intent.init_block()
    return intent
}

/**
 * 启动Activity
 */
inline fun <reified T : Activity> Context?.startActivity() = this?.startActivity(Intent(this, T::class.java))

/**
 * 启动Service
 */
inline fun <reified T : Service> Context?.startService() = this?.startService(Intent(this, T::class.java))

/**
 * 带动画的 Activity 启动方法（使用 ActivityOptionsCompat.makeCustomAnimation()）
 *
 * @param enterAnim 进入动画（默认为0）
 * @param exitAnim 退出动画（默认为0）
 */
inline fun <reified T : Activity> Context.startActivityWithAnimation(enterAnim: Int = 0, exitAnim: Int = 0) {
    val intent = Intent(this, T::class.java)
    val compat = ActivityOptionsCompat.makeCustomAnimation(this, enterAnim, exitAnim)
    ContextCompat.startActivity(this, intent, compat.toBundle())
}

/**
 * 带动画的 Activity 启动方法（使用 ActivityOptionsCompat.makeCustomAnimation()）
 *
 * @param enterAnim 进入动画（默认为0）
 * @param exitAnim 退出动画（默认为0）
 * @param init_block Intent的扩展变量
 */
inline fun <reified T : Activity> Context.startActivityWithAnimation(enterAnim: Int = 0, exitAnim: Int = 0, init_block: Intent.() -> Unit) {
    val intent = Intent(this, T::class.java)
    // As in intentFor, the block configures the Intent before the animation options are built and
    // the launch happens.
    intent.init_block()
    val compat = ActivityOptionsCompat.makeCustomAnimation(this, enterAnim, exitAnim)
    ContextCompat.startActivity(this, intent, compat.toBundle())
}

/**
 * 显示消息（居中）<p>
 *
 * @param message 消息<code>（必须实现{@link CharSequence}）</code>，若为<code>{@link String}</code>则显示文本，
 * 若使用<code>{@link SpannableString}</code>则可显示<i>样式文本</i>
 *
 * @param duration 显示时长（默认显示时长长）
 */
fun Context?.showToast(message: CharSequence, duration: Int = Toast.LENGTH_LONG): Toast {
    val toast = Toast.makeText(this, message, duration)
    // Gravity CENTER with zero offsets places the toast in the middle of the screen instead of its
    // default position.
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
    return toast
}

/**
 * 显示消息（居中）<p>
 *
 * @param message 消息<code>（必须实现{@link CharSequence}）</code>，若为<code>{@link String}</code>则显示文本，
 * 若使用<code>{@link SpannableString}</code>则可显示<i>样式文本</i>
 *
 * @param duration 显示时长（默认显示时长长）
 */
fun Fragment?.showToast(message: CharSequence, duration: Int = Toast.LENGTH_LONG): Toast? {
    var toast: Toast? = null
    // 仅在 Fragment 已关联 Activity 时显示
    this?.activity?.apply {
        toast = Toast.makeText(this, message, duration)
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.show()
    }
    // Stays null when the receiver is null or the Fragment has no Activity, so no toast is shown
    // and callers get null.
    return toast
}

/**
 * 格式化手机号
 */
fun Fragment.maskPhone(phone: String): String {
    // Keeps indices 0 to 2 and 7 to 10, e.g. "abcdefghijk" becomes "abc****hijk"; input shorter
    // than 11 characters makes substring throw.
    return phone.substring(0, 3) + "****" + phone.substring(7, 11)
}

/**
 * 格式化手机号
 */
fun Activity.maskPhone(phone: String): String {
    return phone.substring(0, 3) + "****" + phone.substring(7, 11)
}

/**
 * 隐藏键盘
 */
fun Activity.hideKeyboard(){
    // With no focused view there is no window token to pass, so nothing is hidden.
    if (currentFocus != null) {
        val inputmanger = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputmanger.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }
}

/**
 * 管理线程
 */
fun <T> Observable<T>.applySchedulers(): Observable<T> {
    // Subscription work runs on the io scheduler and emissions are delivered on the Android main
    // thread, so subscribers can update views.
    return  subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            subscribeOn(Schedulers.io())
}

/**
 * 添加 token 后转换成 json 字符串
 */
fun Fragment.toSignedJson(signMap:MutableMap<String,Any>):String {
    //添加token到map
    signMap["token"] = UserManager.getToken()
    //得到json
    val json = Gson().toJson(signMap)
    // The caller's map is changed in place: it keeps the added "token" entry afterwards, and any
    // existing "token" value is replaced.
    return json
}

/**
 * 添加 token 后转换成 json 字符串
 */
fun Activity.toSignedJson(signMap:MutableMap<String,Any>):String {
    //添加token到map
    signMap["token"] = UserManager.getToken()
    //得到json
    val json = Gson().toJson(signMap)
    return json
}

/**
 * 获得屏幕的宽
 */
fun Context.getScreenWidth():Int{
   return resources.displayMetrics.widthPixels
}
/**
 * 获取 Color
 */
fun Context.getColor(id: Int): Int {
    // This and the two functions below all resolve through ContextCompat.getColor, so they return
    // the same value for the same id.
    return ContextCompat.getColor(this, id)
}

/**
 * 获取 Color（兼容）
 */
fun Context.getColorCompat(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * 获取 Color2
 */
fun Context.getColor2(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * 获得屏幕的高
 */
fun Context.getScreenHeight(): Int {
    return resources.displayMetrics.heightPixels
}

/**
 * 格式化时长
 */
fun View.formatDuration(voiceDuration: Long?): String {
    // The input is split into its quotient by 60 and the remainder, and each part under 10 gets a
    // leading zero, e.g. 125 gives 2 and 5 and the string "02' 05''". A null argument throws at
    // the !! operator.
    var second = voiceDuration!! / 60
    var mSecond = voiceDuration % 60
    if (second <= 9) {
        if (mSecond <= 9) {
            return "0$second' 0$mSecond\'\'"
        }
        return "0$second' $mSecond\'\'"
    } else {
        if (mSecond <= 9) {
            return "$second' 0$mSecond\'\'"
        }
        return "$second' $mSecond\'\'"
    }
}

/**
 * 格式化日期
 */
fun View.formatTimeAgo(ts: Long): String {
    // ts is an epoch time in milliseconds; time is elapsed seconds and t elapsed whole minutes.
    // For 90 minutes ago t is 90, which falls in the hour band and prints 1 with the hour suffix;
    // under one minute gives the fixed text.
    val time = (System.currentTimeMillis() - ts) / 1000
    val t = time / 60
    if (t < 1) {
        return "刚刚"
    } else if (t < 60) {
        return "${t}分钟前"
    } else if (t < 60 * 24) {
        return "${t / 60}小时前"
    } else {
        return "${t / 60 / 24}天前"
    }
}

/**
 * 格式化文件大小
 */
fun Context.formatFileSize(Fsize: Long): String {
    var fileSize: String
    // Bytes are truncated to whole KB, and below 512 KB the KB value is shown. Otherwise, e.g.
    // 1,572,864 bytes gives 1536 KB, 1536/1024*100 rounds to 150, and 150/100 shows 1.5 MB, so at
    // most two decimals remain.
    val size = (Fsize / 1024).toInt()
    if (size < 512) {
        fileSize = "" + size + " KB"
    } else {
        val i = Math.round(size / 1024.0 * 100).toDouble()
        fileSize = "" + i / 100 + " MB"
    }
    return fileSize
}

/**
 * dp转px
 */
fun Context.dpToPx(dp: Float): Int {
    val scale = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10dp at
    // density 2.625 gives 26.75 and returns 26.
    return (dp * scale + 0.5f).toInt()

}

/**
 * sp转px
 */
fun Context.spToPx(sp: Float): Int {
    val scale = this.resources.displayMetrics.scaledDensity
    // Same rounding as dpToPx, but scaledDensity also reflects the user's font scale setting.
    return (sp * scale + 0.5f).toInt()
}

/**
 * 设置点击间隔，默认600毫秒
 * @param interval 点击间隔
 * @return View
 */
fun <T : View> T.setThrottleInterval(interval: Long = 600): T {
    // Only stores the interval in a tag; clicks are filtered just by listeners installed through
    // setThrottledClickListener, which call isThrottled.
    setClickInterval(interval)
    return this
}

/**
 * 单击事件扩展
 * @param interval 间隔毫秒数
 * @param block 处理逻辑，会传递自身，即 View 的子类
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.setThrottledClickListener(interval: Long = 600, block: (T) -> Unit) {
    setClickInterval(interval)
    setOnClickListener {
        if (isThrottled()) {
            block(it as T)
        }
    }
}

/**
 * 单击事件扩展
 * 使用已设置的点击间隔
 * @param block 处理逻辑，会传递自身，即 View 的子类
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.setThrottledClickListener(block: (T) -> Unit) {
    // Relies on an interval already stored on this view; if none was set, getClickInterval returns
    // -1 and every click passes.
    setOnClickListener {
        if (isThrottled()) {
            block(it as T)
        }
    }
}

/**
 * 获取上次单击时间
 */
private fun <T : View> T.getLastClickTime(): Long {
    // A view that was never clicked reports 0, so its first click is measured from the epoch and
    // passes.
    return if (getTag(1123460103) != null) getTag(1123460103) as Long else 0
}

/**
 * 设置上次单击时间
 */
private fun <T : View> T.setLastClickTime(time: Long) {
    setTag(1123460103, time)
}

/**
 * 获取点击间隔时间
 */
private fun <T : View> T.getClickInterval(): Long {
    return if (getTag(1123461123) != null) getTag(1123461123) as Long else -1L
}

/**
 * 设置点击间隔时间
 */
private fun <T : View> T.setClickInterval(interval: Long) {
    setTag(1123461123, interval)
}

/**
 * 是否允许本次点击（距上次点击已达到点击间隔），并记录本次点击时间
 */
private fun <T : View> T.isThrottled(): Boolean {
    val now = System.currentTimeMillis()
    val lastTime = getLastClickTime()
    val interval = getClickInterval()
    // The time is recorded even when a click is rejected, so with a 600 ms interval, taps at 1000,
    // 1400 and 1900 ms let only the first through, because each rejected tap restarts the wait.
    val isThrottled = (now - lastTime) < interval
    setLastClickTime(now)
    // Returns true when the click may proceed, the inverse of the local flag.
    return !isThrottled
}
