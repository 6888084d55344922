/*
 * Maps each item to a row factory by its class. register keeps classes and providers in two
 * parallel lists with matching indexes. getItemViewType turns an item's class into that index, and
 * onCreateViewHolder and onBindViewHolder use the index to reach the provider. Every class shown
 * must be registered, directly or through a supertype, before its first row is laid out, since an
 * unregistered class throws.
 */
package cn.fenletro.hrbp.widget.multitype.library;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter over Items. Each item's class is looked up among the registered classes
 * (its own class first, then its superclasses and interfaces) and the matching ItemViewProvider
 * creates and binds the row. The view type is the index of the registered class.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Registrations shared by every adapter that calls applyGlobalMultiTypePool.
     */
    private static final Map<Class<?>, ItemViewProvider> GLOBAL_POOL = new LinkedHashMap<>();

    /**
     * Kept as given, not copied, so changes to the list must be followed by the usual notify
     * calls.
     */
    private final List<? extends Item> items;
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewProvider> providers = new ArrayList<>();
    private LayoutInflater inflater;

    public MultiTypeAdapter(List<? extends Item> items) {
        this.items = items;
    }

    /**
     * A class registered again gets the new provider.
     */
    public void register(Class<?> clazz, ItemViewProvider provider) {
        // classes and providers must stay the same length. Re-registering replaces the provider in
        // place, so existing view type numbers stay the same.
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            providers.set(index, provider);
        } else {
            classes.add(clazz);
            providers.add(provider);
        }
    }

    /**
     * Adds the globally pooled registrations this adapter does not have yet.
     */
    public void applyGlobalMultiTypePool() {
        // A class already registered on this adapter keeps its own provider over the pooled one.
        for (Map.Entry<Class<?>, ItemViewProvider> entry : GLOBAL_POOL.entrySet()) {
            if (!classes.contains(entry.getKey())) {
                register(entry.getKey(), entry.getValue());
            }
        }
    }

    public void applyGlobalPool() {
        applyGlobalMultiTypePool();
    }

    @Override
    public int getItemViewType(int position) {
        return indexOf(items.get(position).getClass());
    }

    private int indexOf(Class<?> clazz) {
        // An exact match comes first, then the first registered supertype in registration order.
        // If Object is registered first, every class without its own entry matches it.
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            return index;
        }
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(clazz)) {
                return i;
            }
        }
        throw new IllegalStateException("No ItemViewProvider registered for " + clazz.getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return providers.get(viewType).onCreateViewHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        // Looks the provider up again from the item's class, which gives the same index as the
        // view type used to create the holder.
        providers.get(indexOf(item.getClass())).onBindViewHolder(holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
