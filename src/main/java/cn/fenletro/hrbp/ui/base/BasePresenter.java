/*
 * Keeps the attached view and a CompositeDisposable of its subscriptions. detachView drops the
 * view and clears those subscriptions.
 */
package cn.fenletro.hrbp.ui.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<V> {

    protected V view;

    public CompositeDisposable disposables;

    public void attachView(V view){
        this.view = view;
        // Each attach starts a fresh container. addDisposable creates one lazily if attachView has
        // not run.
        this.disposables = new CompositeDisposable();
    }

    public void detachView(){
        view = null;
        unsubscribe();
    }

    public void addDisposable(Disposable resp){
        if (disposables == null){
            disposables = new CompositeDisposable();
        }
        disposables.add(resp);
    }

    public void unsubscribe() {
        if (disposables != null) {
            disposables.clear();
        }
    }

}
