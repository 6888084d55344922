/*
 * Callback base with no abstract methods: onNext forwards to onSuccess, so a subclass that
 * overrides onNext without calling super stops onSuccess from running.
 */
package cn.fenletro.hrbp.common;

/**
 * Callback of a request whose reply is parsed into a bean: onNext with the bean (which hands it
 * to onSuccess), onError on a failed request or an error code, then onCompleted. Every method is
 * a no-op by default, so a listener overrides only what it needs.
 */
public abstract class RequestListener<T> {

    public void onNext(T data) {
        onSuccess(data);
    }

    public void onSuccess(T data) {
    }

    public void onError(Throwable e) {
    }

    public void onCompleted() {
    }
}
