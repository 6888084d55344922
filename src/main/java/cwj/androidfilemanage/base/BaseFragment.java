/*
 * Fixes the order in which a subclass's hooks run: bus registration in onCreate, inflate and bind
 * in onCreateView, loadData in onActivityCreated, unbind in onDestroyView and unregister in
 * onDestroy. Events posted under EventCenter.TAG reach onEventCenter for as long as the fragment
 * is registered. That span outlasts the view, so handlers must cope with unbound views.
 */
package cwj.androidfilemanage.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import cwj.androidfilemanage.bean.EventCenter;

/**
 * Base of the picker's fragments: inflates getLayoutId(), binds the views of a generated
 * _ViewBinding (when the subclass has one), calls loadData() once the view is in the activity,
 * and, when needEventBus(), hands each EventCenter posted under EventCenter.TAG to onEventCenter.
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    public abstract int getLayoutId();

    /**
     * Must return the same value in onCreate and onDestroy so that register and unregister stay
     * paired.
     */
    public abstract boolean needEventBus();

    public abstract void onEventCenter(EventCenter eventCenter);

    public abstract void loadData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (needEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() and the bound fields are set and the activity is
        // attached.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            // Cleared after unbinding, so a repeated onDestroyView does nothing.
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscriber(tag = EventCenter.TAG)
    private void onEventBus(EventCenter eventCenter) {
        onEventCenter(eventCenter);
    }
}
