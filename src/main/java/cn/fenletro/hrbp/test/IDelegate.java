/*
 * Contract between FragmentPresenter and its view delegate: createView builds the root view,
 * getRootView hands it back, initWidget runs once the view exists, and getMenuId names an options
 * menu, 0 meaning none.
 */
package cn.fenletro.hrbp.test;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IDelegate {
    int getMenuId();
    void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    Toolbar getToolbar();
    View getRootView();
    void initWidget();
}
