/**
 * Stand-in for FingerprintIdentify's FingerprintIdentify: there is no fingerprint hardware under
 * the stand-in, so it is never enabled and identifying never starts (no listener calls), as the
 * library does on such a device. Minified names: d() = isHardwareEnable, e() = isRegisteredFingerprint,
 * c() = isFingerprintEnable, a(int, listener) = startIdentify, a() = cancelIdentify.
 */
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
    }

    /**
     * Always false here, so every check is false and startIdentify does nothing, whereas on a
     * device with a sensor and enrolled fingerprints the library reports through the listener.
     */
    public boolean isHardwareEnable() {
        return false;
    }

    public boolean d() {
        return isHardwareEnable();
    }

    public boolean isRegisteredFingerprint() {
        return false;
    }

    public boolean e() {
        return isRegisteredFingerprint();
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    public boolean c() {
        return isFingerprintEnable();
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        // No sensor here (isFingerprintEnable() is false), so, as the library does then, nothing starts.
    }

    public void a(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener listener) {
        startIdentify(maxAvailableTimes, listener);
    }

    public void cancelIdentify() {
    }

    public void a() {
        cancelIdentify();
    }
}
