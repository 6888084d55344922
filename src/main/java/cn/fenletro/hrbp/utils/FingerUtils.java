/*
 * Wraps one FingerprintIdentify built for the given Activity. Its exceptions are only logged.
 * Three boolean results are captured once in the constructor, and identification is started with
 * MAX_ATTEMPTS and the caller's listener, or cancelled.
 */
package cn.fenletro.hrbp.utils;

import android.app.Activity;

import com.orhanobut.logger.Logger;
import com.wei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerUtils {

	private static final int MAX_ATTEMPTS = 3;

	private	boolean hardwareSupported;
	private	boolean	hasEnrolledFingerprint;
	private	boolean	fingerprintEnabled;

	private FingerprintIdentify fingerprintIdentify;

	public FingerUtils(Activity activity){
		fingerprintIdentify = new FingerprintIdentify(activity, new BaseFingerprint.FingerprintIdentifyExceptionListener() {
			@Override
			public void a(Throwable throwable) {
				Logger.b("", "Finger Exception："+throwable.getLocalizedMessage());
			}
		});

		// The getters return these constructor-time values; nothing reads them again later, so a
		// change on the device isn't seen until a new FingerUtils is built.
		hardwareSupported = fingerprintIdentify.d();
		hasEnrolledFingerprint = fingerprintIdentify.e();
		fingerprintEnabled = fingerprintIdentify.c();
	}

	public boolean getHardwareSupported() {
		return hardwareSupported;
	}

	public boolean getHasEnrolledFingerprint() {
		return hasEnrolledFingerprint;
	}

	public boolean getFingerprintEnabled() {
		return fingerprintEnabled;
	}

	public void startIdentify(BaseFingerprint.FingerprintIdentifyListener listener){
		// The attempt limit is fixed at 3; callers cannot pass their own.
		fingerprintIdentify.a(MAX_ATTEMPTS, listener);
	}

	public void cancelIdentify(){
		if (fingerprintIdentify != null){
			fingerprintIdentify.a();
		}
	}
}
