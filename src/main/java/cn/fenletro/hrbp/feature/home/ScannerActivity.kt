/*
 * Reads a QR code through the camera view, then gathers nearby WiFi scan results and posts them,
 * with the decoded text and the user token, to the attendance upload endpoint. While scanning, a
 * two-second poll checks connectivity and shows an offline notice. A decode stops that poll,
 * rebuilds wifiList and shows one of two result panels. The failure panel appears when no WiFi was
 * found or the upload failed, and its rescan button restores the title bar and restarts polling.
 * The success panel's clickable text reruns collection and upload with the stored decode.
 */
package cn.fenletro.hrbp.feature.home

import android.app.Activity
import android.content.Context
import android.os.Vibrator
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewStub

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.fenletro.hrbp.AppContext
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.ScannerBean
import cn.fenletro.hrbp.bean.WifiBean
import cn.fenletro.hrbp.common.UserManager
import cn.fenletro.hrbp.http.HttpManager
import cn.fenletro.hrbp.ui.base.LsBaseActivity
import cn.fenletro.hrbp.utils.SpanUtils
import cn.fenletro.hrbp.utils.Utils
import cn.fenletro.hrbp.utils.wifi.WifiSupport
import cn.privebex.travel.airporttravel.utils.getColorCompat
import cn.privebex.travel.airporttravel.utils.showToast

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException

import cwj.androidfilemanage.utils.StatusBarUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_scanner.*

import org.jetbrains.anko.startActivity
import org.kymjs.kjframe.utils.DensityUtils

class ScannerActivity : LsBaseActivity(), QRCodeView.Delegate {

	/**
	 * Last decoded QR text; sent in the upload body and reused when the refresh link resends
	 * without a new scan.
	 */
	private var scanResult: String? = null
	/**
	 * Handle of the connectivity poll; disposeTimer ends it on a decode and in onDestroy.
	 */
	private var pollTimer: Disposable? = null

	/**
	 * Rebuilt from scratch by collectWifiList on every attempt, with the connected network moved
	 * to the front.
	 */
	private val wifiList = mutableListOf<WifiBean>()

	override fun getLayoutId(): Int = R.layout.fragment_scanner

	override fun initViews() {
		super.initViews()

		val statusBarHeight = DensityUtils.f(AppContext.getInstance())
		toolbar?.apply {
			setPadding(0, statusBarHeight, 0, 0)
		}
		toolbar?.apply {
			setBackgroundColor(this@ScannerActivity.getColorCompat(R.color.transparent))
		}
		titlebar_tv?.text = "扫一扫"
		titlebar_iv_left?.setOnClickListener { _ -> onBackPressed() }
		titlebar_iv_left?.setImageResource(R.mipmap.icon_back)
		titlebar_iv_left?.visibility = View.VISIBLE
		titlebar_tv?.visibility = View.VISIBLE

		BGAQRCodeUtil.a(false)
		scanner_view?.setDelegate(this)
		// The interval's initial delay is zero, so the first connectivity check runs right away.
		startNetworkPolling()
	}

	override fun onScanQRCodeSuccess(result: String?) {
		scanResult = result
		vibrate()
		scanner_view?.h()
		disposeTimer()
		releaseResources()
	}

	/**
	 * A ViewStub replaces itself when inflated, so later calls find no view with that id and the
	 * safe call skips the inflate. Upload is attempted only when at least one network was
	 * collected.
	 */
	private fun releaseResources() {
		collectWifiList()
		findViewById<ViewStub>(R.id.stub_view)?.inflate()
		titlebar_tv?.visibility = View.GONE
		titlebar_iv_left?.visibility = View.GONE
		StatusBarUtil.b(this, false)
		if (wifiList.isEmpty()) {
			showFailure()
		} else {
			uploadWifiList()
		}
	}

	/**
	 * False is used when the WiFi list is empty, and true after an upload error, which swaps the
	 * image, title and tips and hides the bottom tips.
	 */
	private fun showFailure(isInvalid: Boolean = false) {
		scanner_view_stub?.visibility = View.VISIBLE
		scanner_img?.setImageResource(if (isInvalid) R.mipmap.ic_scanner_invalid else R.mipmap.ic_scanner_fail)
		scanner_tv_title?.text = if (isInvalid) "二维码已失效" else "未获取到WiFi信息"
		scanner_tv_tips?.text = if (isInvalid) "" else "请检查手机是否开启WiFi开关或周边是否有WiFi设备"
		scanner_btn_confirm?.text = "重新扫描"
		scanner_btn_cancel?.text = "取消"
		scanner_btn_cancel?.visibility = View.VISIBLE
		scanner_bottom_tips?.visibility = if (isInvalid) View.GONE else View.VISIBLE
		scanner_btn_confirm?.setOnClickListener { _ ->
			titlebar_tv?.visibility = View.VISIBLE
			titlebar_iv_left?.visibility = View.VISIBLE
			scanner_view_stub?.visibility = View.GONE
			StatusBarUtil.b(this, true)
			scanner_view?.b()
			startNetworkPolling()
		}
		scanner_btn_cancel?.setOnClickListener { finish() }
	}

	private fun showScanSuccess() {
		scanner_view_stub?.visibility = View.VISIBLE
		// Tapping this link reruns collection and upload with the same scanResult, without
		// scanning again.
		val rescanSpan = object : ClickableSpan() {
			override fun onClick(widget: View) {
				releaseResources()
			}

			override fun updateDrawState(ds: TextPaint) {
				ds.run {
					color = this@ScannerActivity.getColorCompat(R.color.main_color)
					isUnderlineText = false
				}
			}
		}
		scanner_img?.setImageResource(R.mipmap.ic_scanner_success)
		scanner_tv_title?.text = getString(R.string.str_scanner_tips)
		// A transparent highlight keeps the tapped span from showing a background.
		scanner_tv_tips?.highlightColor = getColorCompat(R.color.transparent)
		SpanUtils
				.with(scanner_tv_tips)
				.appendLine("若WiFi数据发生变化或获取数据不完全").append("可")
				.append("点击刷新").setProportion(1.1f).setClickSpan(rescanSpan)
				.append(", 管理后台将重新获取数据").create()
		scanner_btn_confirm?.text = "知道了"
		scanner_btn_cancel?.visibility = View.GONE
		scanner_bottom_tips?.visibility = View.GONE
		scanner_btn_confirm?.setOnClickListener { _ -> finish() }
	}

	/**
	 * Appends the brightness tip once while dark and cuts it off when bright. For a tip text "X",
	 * dark gives "X" plus the tip, and the substring up to indexOf gives "X" back.
	 */
	override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
		val tipText = scanner_view?.scanBoxView?.tipText
		val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
		if (isDark) {
			if (tipText != null && !tipText.contains(ambientBrightnessTip))
				(scanner_view?.scanBoxView)?.tipText = tipText + ambientBrightnessTip
		} else {
			if (tipText != null && tipText.contains(ambientBrightnessTip)) {
				val tip = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
				(scanner_view?.scanBoxView)?.tipText = tip
			}
		}
	}

	override fun onScanQRCodeOpenCameraError() {
		Logger.a(javaClass.simpleName).b("onScanQRCodeOpenCameraError  ==>  打开相机出错")
		showMessage("打开相机出错")
	}

	/**
	 * A missing vibrator service makes the cast null, so no vibration happens.
	 */
	private fun vibrate() =
			(getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(200)

	/**
	 * On success the success panel is shown, and on error the invalid-code failure panel is shown.
	 * The request is registered through addDisposable.
	 */
	private fun uploadWifiList() {
		HttpManager
				.post("/attendance_upload_wifi_list")
				.b(Gson().toJson(ScannerBean(scanResult, wifiList, UserManager.getToken())))
				.execute(object : ProgressDialogCallBack<Boolean>(progressDialog, true, false) {
					override fun onSuccess(result: Boolean?) {
						showToast("上传成功")
						showScanSuccess()
					}

					override fun onError(exception: ApiException?) {
						super.onError(exception)
						showFailure(true)
					}
				}).run { addDisposable(this) }
	}

	override fun onStart() {
		super.onStart()
		scanner_view?.d()
		scanner_view?.b()
	}

	override fun onStop() {
		scanner_view?.e()
		super.onStop()
	}

	override fun onDestroy() {
		scanner_view?.l()
		super.onDestroy()
		disposeTimer()
	}

	/*网络轮询*/

	private fun disposeTimer() {
		// The guard makes the call a no-op when no poll was started or it is already disposed.
		if (pollTimer != null && !pollTimer!!.isDisposed) pollTimer!!.dispose()
	}

	/**
	 * Ticks come at 0 s, 2 s, 4 s and so on. The check runs on the main thread because it changes
	 * views.
	 */
	private fun startNetworkPolling() {
		pollTimer = Observable.interval(0, 2, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					if (!Utils.isNetworkConnected(AppContext.getInstance())) {
						scanner_view?.g()
						scanner_tv_net.visibility = View.VISIBLE
						scanner_tv_net.text = "当前网络不可用\n请检查网络设置"
					} else {
						scanner_view?.f()
						scanner_tv_net.visibility = View.GONE
					}
				}
	}

	/*收集WiFi列表*/

	private fun collectWifiList() {
		// This local list shadows the field, so the field is reached only through this.
		val wifiList = WifiSupport.getWifiScanResult(this)
		this.wifiList.clear()
		if (wifiList != null && !wifiList.isEmpty()) {
			for (i in wifiList.indices) {
				val wifiBean = WifiBean()
				wifiBean.name = wifiList[i].SSID
				wifiBean.address = wifiList[i].BSSID
				wifiBean.level = "" + WifiSupport.getLevel(wifiList[i].level)
				this.wifiList.add(wifiBean)
			}
			val wifiInfo = WifiSupport.getConnectedWifiInfo(this)
			// A missing info object or a null BSSID becomes an empty address, which markLinkedWifi
			// never matches.
			val address = if (wifiInfo == null) "" else wifiInfo.bssid ?: ""
			markLinkedWifi(address)
			Logger.a(javaClass.simpleName).a(this.wifiList)
		}
	}

	/**
	 * Sorts by WifiBean's natural order and returns before reordering when WiFi is not connected.
	 * Otherwise the first entry whose address equals the connected BSSID is replaced at the head
	 * by a copy flagged linked. For example, with [A, B, C] and B connected, the result is
	 * [B(linked), A, C].
	 */
	private fun markLinkedWifi(address: String) {
		val bean = WifiBean()
		if (wifiList.isEmpty())
			return
		wifiList.sort()
		if (!WifiSupport.isWifiConnected(this)) {
			return
		}
		var flag = -1
		for (i in wifiList.indices) {
			val current = wifiList[i]
			// The flag check keeps only the first matching index, so duplicates of the BSSID stay
			// where they are.
			if (flag == -1 && (address.isNotEmpty()) && current.address == address) {
				bean.run {
					level = current.level
					name = current.name
					this.address = current.address
					linked = true
				}
				flag = i
			}
		}
		if (flag != -1) {
			wifiList.removeAt(flag)
			wifiList.add(0, bean)
		}
	}

	companion object {
		/**
		 * Starts the screen with no extras; the scan flow begins in initViews.
		 */
		fun start(context: Activity) {
			context.startActivity<ScannerActivity>()
		}
	}

}
