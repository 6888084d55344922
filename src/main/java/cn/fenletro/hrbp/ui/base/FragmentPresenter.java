/*
 * Fragment that hands its UI to a delegate of type T, made by reflection from getDelegateClass.
 * onCreate creates the delegate, and onCreateView takes its root view. onViewCreated runs
 * initWidget, then initData, and onCreateOptionsMenu inflates the delegate's menu. The delegate is
 * kept until onDestroy, so its root view outlives the fragment's view and is reused when the view
 * is rebuilt.
 */
package cn.fenletro.hrbp.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.test.IDelegate;

public abstract class FragmentPresenter<T extends IDelegate> extends Fragment{
    public T viewDelegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // newInstance needs an accessible no-argument constructor. On failure the trace is
            // only printed and viewDelegate stays null, so the next lifecycle method that uses it
            // throws NullPointerException.
            viewDelegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        final View rootView = viewDelegate.getRootView();
        if (rootView == null){
            viewDelegate.createView(inflater,container,savedInstanceState);
        }else{
            // A reused root may still sit in its previous parent, and a view that has a parent
            // cannot be added again, so it is detached here first.
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewDelegate.initWidget();
        initData();
    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // 0 means the delegate has no menu, and nothing is inflated.
        if (viewDelegate.getMenuId() != 0) {
            inflater.inflate(viewDelegate.getMenuId(), menu);
        }
    }

    protected abstract Class<T> getDelegateClass();

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (viewDelegate == null) {
            try {
                viewDelegate = getDelegateClass().newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewDelegate = null;
    }
}
