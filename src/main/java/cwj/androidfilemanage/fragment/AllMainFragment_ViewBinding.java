/*
 * Wires an AllMainFragment's layout to its fields and click handlers. The constructor fills the
 * fragment's two label fields and attaches debounced click listeners to the send label and three
 * memory rows. Each listener calls the fragment method of the same name. Every clicked view is
 * also kept in a field, so unbind can detach its listener later. unbind clears those fields and
 * listeners, and a second call throws.
 */
package cwj.androidfilemanage.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cwj.androidfilemanage.R;

public class AllMainFragment_ViewBinding implements Unbinder {
    private AllMainFragment target;

    /**
     * These views are held only so unbind can remove their listeners.
     */
    private View viewTvSend;
    private View viewRlMobileMemory;
    private View viewRlExtendedMemory;
    private View viewRlSdCard;

    @UiThread
    public AllMainFragment_ViewBinding(final AllMainFragment target, View source) {
        this.target = target;

        View view;
        target.tv_all_size = Utils.findRequiredViewAsType(source, R.id.tv_all_size, "field 'tv_all_size'", TextView.class);
        // The send label is looked up once as a plain view and then cast, so the same view fills
        // tv_send and also receives the click listener.
        view = Utils.findRequiredView(source, R.id.tv_send, "field 'tv_send' and method 'tv_send'");
        target.tv_send = Utils.castView(view, R.id.tv_send, "field 'tv_send'", TextView.class);
        viewTvSend = view;
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives right after
        // another, so a quick double tap runs tv_send once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.tv_send();
            }
        });
        // findRequiredView throws if the id is absent from source. No fragment field is set for
        // these rows; only their clicks are bound.
        view = Utils.findRequiredView(source,R.id.rl_mobile_memory, "method 'rl_mobile_memory'");
        viewRlMobileMemory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clicked) {
                    target.rl_mobile_memory();
            }
        });
        view = Utils.findRequiredView(source,R.id.rl_extended_memory, "method 'rl_extended_memory'");
        viewRlExtendedMemory = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                    target.rl_extended_memory();
            }
        });
        view = Utils.findRequiredView(source,R.id.rl_sd_card, "method 'rl_sd_card'");
        viewRlSdCard = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                    target.rl_sd_card();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AllMainFragment target = this.target;
        // A null target means unbind already ran, so a repeated call fails here instead of
        // dereferencing views that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_all_size = null;
        target.tv_send = null;

        // The anonymous listeners capture the fragment, so removing them drops the views'
        // reference to it.
        viewTvSend.setOnClickListener(null);
        viewTvSend = null;
        viewRlMobileMemory.setOnClickListener(null);
        viewRlMobileMemory = null;
        viewRlExtendedMemory.setOnClickListener(null);
        viewRlExtendedMemory = null;
        viewRlSdCard.setOnClickListener(null);
        viewRlSdCard = null;
    }
}
