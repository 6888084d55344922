/*
 * Supplies a Presenter of type T through createPresenter.
 */
package cn.fenletro.hrbp.test;

public interface PresenterFactory<T extends Presenter> {
    T createPresenter();
}
