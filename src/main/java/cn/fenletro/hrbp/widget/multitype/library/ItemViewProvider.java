/*
 * Base for the per-class row factories that MultiTypeAdapter calls. onCreateViewHolder must be
 * overridden and throws otherwise; onBindViewHolder does nothing until overridden.
 */
package cn.fenletro.hrbp.widget.multitype.library;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of one item class in a MultiTypeAdapter. A provider overrides
 * onCreateViewHolder and onBindViewHolder.
 */
public abstract class ItemViewProvider {

    /**
     * A provider must override this.
     */
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails when the first row of this type is created if the subclass did not override this.
        throw new IllegalStateException(getClass().getName() + " creates no view holder");
    }

    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
    }
}
