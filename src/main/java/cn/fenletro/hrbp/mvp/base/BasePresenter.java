/*
 * Contract for a presenter bound to a view of type V.
 */
package cn.fenletro.hrbp.mvp.base;

public interface BasePresenter<V> {

    void start();

    void attachView(V view);

    void detachView();
}
