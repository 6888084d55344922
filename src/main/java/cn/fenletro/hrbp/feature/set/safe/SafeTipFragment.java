/*
 * Lets the user unlock a protected area either by fingerprint or with the numeric safe password.
 * The type read from the launching intent selects the target: 0 posts a "salary_open" event, 1
 * opens ArchivesMainFragment, and a successful fingerprint match then leaves this page. Without an
 * enrolled fingerprint, a sheet offers the system settings or the numeric password. Both the
 * sheet's numeric option and the number button pass the type to UserManager.showSafeCodeInput.
 */
package cn.fenletro.hrbp.feature.set.safe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.set.archives.ArchivesMainFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.FingerUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import com.orhanobut.logger.Logger;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SafeTipFragment extends LsBaseFragment {

	public static final String EXTRA_TYPE = "type";

	/**
	 * Read from EXTRA_TYPE, or -1 when the intent has none; in that case a fingerprint match only
	 * goes back.
	 */
	private int type;
	private FingerUtils fingerUtils;
	@BindView(click = true, id = R.id.ll_finger)
	private ViewGroup mLlFinger;
	@BindView(click = true, id = R.id.btn_number)
	private TextView mBtnNumber;

	/**
	 * The type travels as an activity extra under EXTRA_TYPE and is read back in initData.
	 */
	public static void start(Activity context, int type) {
		Map<String, Object> params = new HashMap<>();
		params.put(EXTRA_TYPE, type);
		LsSimpleBackActivity.start(context, params, SimpleBackPage.SAFE_TIP);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_safe_tip;
	}

	@Override
	protected void initData() {
		type = getActivityIntent().getIntExtra(EXTRA_TYPE, -1);
		super.initData();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		fingerUtils = new FingerUtils(activity);
	}

	@Override
	public void onViewClicked(View view) {
		int id = view.getId();
		if (id == mLlFinger.getId()) {
			// Identification starts before the popup is shown. The popup's button has a null
			// listener, so a match is handled only in identifyFingerprint.
			if (fingerUtils.getHasEnrolledFingerprint()) {
				identifyFingerprint();
				AlertPopup.showWithIcon(activity, R.mipmap.img_finger, "示例应用的Touch ID",
						"通过Home键验证已有手机指纹", "取消", null, false);
			} else {
				String msg = "您未添加指纹信息\n";
				SpannableString string = new SpannableString(msg + "请到设置页中添加指纹后再返回解锁");

				// The message part, including its newline, gets darker and slightly larger text
				// (1.08x); the remainder is grey at normal size.
				int msgLen = msg.length();

				string.setSpan(new StyleSpan(Typeface.NORMAL), 0, msgLen, 0);
				string.setSpan(new RelativeSizeSpan(1.08f), 0, msgLen, 0);
				string.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, msgLen, 0);
				string.setSpan(new StyleSpan(Typeface.NORMAL), msgLen, string.length(), 0);
				string.setSpan(new RelativeSizeSpan(1.0f), msgLen, string.length(), 0);
				string.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), msgLen, string.length(), 0);
				new ActionSheetDialog(activity).build()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.setTitle(string)
						.setTitleLineSpacing(0, 1.2f)
						.addItem("去设置", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								// Opens the system settings screen so the user can enroll a
								// fingerprint.
								Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
								startActivity(intent);
							}
						})
						.addItem("使用数字密码", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onItemClick(int which) {
								// Passes the hardware-support flag along with the type and this
								// fragment.
								UserManager.showSafeCodeInput(fingerUtils.getHardwareSupported(), type, SafeTipFragment.this);
							}
						}).show();
			}
		} else if (id == mBtnNumber.getId()) {
			UserManager.showSafeCodeInput(fingerUtils.getHardwareSupported(), type, SafeTipFragment.this);
		}
		super.onViewClicked(view);
	}

	private void identifyFingerprint() {
		fingerUtils.startIdentify(new BaseFingerprint.FingerprintIdentifyListener() {
			@Override
			public void onSucceed() {
				Logger.d("Finger: 指纹验证通过，结束");
				// Types other than 0 and 1 do nothing before going back.
				switch (type) {
					case 0:
						EventBus.getDefault().post(new AndroidBUSBean(1), "salary_open");
						break;
					case 1:
						ArchivesMainFragment.start(activity);
						break;
				}
				goBack();
			}

			@Override
			public void onFailed() {
				// Failures and mismatches are only logged; the page stays open.
				Logger.d("Finger: 指纹验证失败，结束");
			}

			@Override
			public void onNotMatch(int i) {
				Logger.d("Finger: 指纹不匹配，剩余 " + i + " 次机会");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh FingerUtils is made on each resume, such as after returning from the system
		// settings, and the next enrollment check uses it.
		fingerUtils = new FingerUtils(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any identification still running when the page is destroyed.
		fingerUtils.cancelIdentify();
	}

	/**
	 * Leaves the page on a "finger_close" event with status 3.
	 */
	@Subscriber(tag = "finger_close")
	protected void acceptEventBus(AndroidBUSBean busBean) {
		if (busBean.getStatus() == 3) {
			goBack();
		}
	}
}
