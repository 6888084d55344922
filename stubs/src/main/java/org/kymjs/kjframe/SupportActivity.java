/**
 * Stand-in for KJFrame's SupportActivity: a FragmentActivity that sets its content view through
 * k() (setRootView), fills the @BindView fields, then runs the data and widget hooks.
 */
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.kymjs.kjframe.ui.AnnotateUtil;
import org.kymjs.kjframe.ui.KJActivityStack;

public abstract class SupportActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Order: the activity joins KJActivityStack, k() sets the content view, the @BindView fields
     * are filled from the window's views, then a() (initData) and c() (initWidget) run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJActivityStack.a().addActivity(this);
        k();
        AnnotateUtil.initBindView(this, getWindow().getDecorView(), SupportActivity.class);
        a();
        c();
    }

    /** setRootView: subclasses call setContentView here. */
    public void k() {
    }

    /** Minified initData hook; runs initData(). */
    public void a() {
        initData();
    }

    /** Minified initWidget hook; runs initWidget(). */
    public void c() {
        initWidget();
    }

    /** Reads the data the screen needs (intent extras etc.); runs before initWidget. */
    public void initData() {
    }

    /** Sets up the views after they are bound. */
    public void initWidget() {
    }

    /** showActivity(from, intent): starts the activity the intent names from aty. */
    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    /** Clicks of the views bound with click=true; subclasses handle them. */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        KJActivityStack.a().removeActivity(this);
        super.onDestroy();
    }
}
