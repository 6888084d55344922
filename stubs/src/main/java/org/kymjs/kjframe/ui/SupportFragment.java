/**
 * Stand-in for KJFrame's SupportFragment: a support Fragment whose view is made by
 * a(inflater, container, bundle) (inflaterView), whose @BindView fields are filled from that
 * root, and which then runs the data and widget hooks.
 */
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SupportFragment extends Fragment implements View.OnClickListener {

    /** The root view made by a(inflater, container, bundle). */
    protected View ab;

    /** The host activity, set when the fragment is attached. */
    protected Activity y;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        y = getActivity();
    }

    /**
     * Order: a(inflater, container, bundle) makes the root (kept in ab), the @BindView fields
     * are filled from it, then a() (initData) and a(View) (initWidget) run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ab = a(inflater, container, savedInstanceState);
        AnnotateUtil.initBindView(this, ab, SupportFragment.class);
        a();
        a(ab);
        return ab;
    }

    /** inflaterView: makes the fragment's root view. */
    protected abstract View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Minified initData hook; runs initData(). */
    protected void a() {
        initData();
    }

    /** Reads the data the page needs (arguments, intent extras); runs before the widget hook. */
    protected void initData() {
    }

    /** Minified initWidget hook; runs initWidget(View). */
    protected void a(View parentView) {
        initWidget(parentView);
    }

    /** Sets up the views after they are bound. */
    protected void initWidget(View parentView) {
    }

    /** bindView(id): the view with this id under the root view. */
    protected View e(int id) {
        return ab.findViewById(id);
    }

    /** bindView(id, click): the view with this id; with click=true this fragment gets its clicks. */
    protected View a(int id, boolean click) {
        View view = ab.findViewById(id);
        if (click && view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    /** Real name of e(int). */
    protected View bindView(int id) {
        return e(id);
    }

    /** Real name of a(int, boolean). */
    protected View bindView(int id, boolean click) {
        return a(id, click);
    }

    /** Clicks of the views bound with click=true; subclasses handle them. */
    @Override
    public void onClick(View v) {
    }
}
