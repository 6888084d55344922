/**
 * Stand-in for FingerprintIdentify's base.BaseFingerprint: holds the two listener interfaces.
 * Callers implement them under the real names and under minified ones (a() = onSucceed,
 * a(int) = onNotMatch, b() = onFailed, a(Throwable) = onCatchException), so all are default
 * methods and each real one hands over to its minified twin unless overridden.
 */
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {
    /**
     * In the library these listener methods are abstract; here they are defaults, so an
     * implementer may leave any out and it then does nothing.
     */
    public interface FingerprintIdentifyListener {
        default void onSucceed() {
            a();
        }

        default void a() {
        }

        default void onNotMatch(int availableTimes) {
            a(availableTimes);
        }

        default void a(int availableTimes) {
        }

        default void onFailed() {
            b();
        }

        default void b() {
        }
    }

    public interface FingerprintIdentifyExceptionListener {
        default void onCatchException(Throwable exception) {
            a(exception);
        }

        default void a(Throwable exception) {
        }
    }
}
