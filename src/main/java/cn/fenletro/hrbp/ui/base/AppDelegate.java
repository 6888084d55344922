/*
 * Base view delegate. createView inflates the subclass's layout into rootView, then builds a title
 * builder. findView, getView, setOnClickListeners, showToast and getActivity all read rootView, so
 * createView must run before any of them. Child views found by id are kept in viewCache.
 */
package cn.fenletro.hrbp.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.test.IDelegate;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;

public abstract class AppDelegate implements IDelegate {
    protected View rootView;
    protected final SparseArray<View> viewCache = new SparseArray<>();
    private LsCommonTitleBuilder titleBuilder;

    public AppDelegate(){

    }

    public abstract int getLayoutId();

    @Override
    public int getMenuId(){
        return 0;
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters.
        // FragmentPresenter returns this root from onCreateView, and the fragment attaches it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initTitleBuilder();
    }

    protected void initTitleBuilder() {
        titleBuilder = createTitleBuilder(rootView);
    }

    /**
     * A MainActivity host gets back whatever titleBuilder already holds. Every other host,
     * LsSimpleBackActivity included, gets a new LsCommonTitleBuilder over rootView.
     */
    protected LsCommonTitleBuilder createTitleBuilder(View rootView) {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            return getTitleBuilder();
        } else if (activity instanceof LsSimpleBackActivity) {
        }
        return new LsCommonTitleBuilder(rootView);
    }

    public LsCommonTitleBuilder getTitleBuilder() {
        return titleBuilder;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void initWidget() {

    }

    public <T extends View> T findView(int id) {
        // A null result is stored too, but get then returns null again, so an id absent from the
        // layout is searched for on every call.
        View view = viewCache.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException where
        // the caller assigns it.
        return (T) view;
    }

    public <T extends View> T getView(int id){
        return this.findView(id);
    }

    public void setOnClickListeners(View.OnClickListener listener, int... ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            // An id with no view in the layout yields null here, and the call throws
            // NullPointerException.
            getView(id).setOnClickListener(listener);
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(rootView.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public <T extends Activity> T getActivity(){
        return (T) rootView.getContext();
    }
}
