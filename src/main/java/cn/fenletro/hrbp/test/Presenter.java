/*
 * Contract for a presenter over a view of type V, with start, attachView and detachView hooks.
 */
package cn.fenletro.hrbp.test;

public interface Presenter<V> {

    void start();
    void attachView(V view);
    void detachView();
}
