package cn.fenletro.hrbp.widget.multitype.library;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Creates and binds the rows of one item class in a MultiTypeAdapter. A provider overrides either
 * onCreateViewHolder/onBindViewHolder or their short names b/a; the long names call the short
 * ones, so either pair is used.
 */
public abstract class ItemViewProvider {

    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return b(inflater, parent);
    }

    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
        a(holder, item);
    }

    /**
     * Short name of onCreateViewHolder. A provider must override one of the two.
     */
    @NonNull
    protected RecyclerView.ViewHolder b(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        throw new IllegalStateException(getClass().getName() + " creates no view holder");
    }

    /**
     * Short name of onBindViewHolder.
     */
    protected void a(@NonNull RecyclerView.ViewHolder holder, @NonNull Item item) {
    }
}
