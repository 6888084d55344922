/*
 * Holds the item list and a set of preselected positions. TagFlowLayout reads getCount, getView
 * and getPreselected only inside setAdapter, so changes made after attaching appear once
 * setAdapter runs again.
 */
package cn.fenletro.hrbp.widget.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tag views of a TagFlowLayout, one per data item, and the positions selected before
 * the adapter is attached.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;
    private final Set<Integer> preselected = new HashSet<>();

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * Positions to show selected when the layout takes this adapter.
     */
    public void setSelectedList(int... positions) {
        preselected.clear();
        for (int position : positions) {
            // Duplicates collapse in the set; TagFlowLayout drops positions out of range.
            preselected.add(position);
        }
    }

    Set<Integer> getPreselected() {
        return preselected;
    }
}
