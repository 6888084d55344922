/*
 * List adapter over KJAdapter whose rows are Entity objects. It adds appending with id-based
 * de-duplication, clearing and whole-list replacement, and each of these is followed by
 * notifyDataSetChanged.
 */
package cn.fenletro.hrbp.ui.base;

import android.widget.AbsListView;

import cn.fenletro.hrbp.bean.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.widget.KJAdapter;

public abstract class LsBaseListAdapter<T extends Entity> extends KJAdapter<T> {

    public LsBaseListAdapter(AbsListView view, Collection<T> mDatas,
            int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    public void appendItems(List<T> entities) {
        // Removes from the caller's own list each entity whose id already appears in c, so that
        // list must be modifiable. i steps back after each removal so the element shifted into
        // slot i is checked too. Example: ids [3, 7] with 7 already in c leave [3].
        for (int i = 0; i < entities.size(); i++) {
            if (containsEntity(c, entities.get(i))) {
                entities.remove(i);
                i--;
            }
        }

        c.addAll(entities);
        notifyDataSetChanged();
    }

    public void clearItems() {
        c.clear();
        notifyDataSetChanged();
    }

    /**
     * A null entity or one with id 0 never counts as present. items must be a List, since it is
     * read by index.
     */
    protected boolean containsEntity(Collection<T> items, Entity entity) {
        int count = items.size();
        if (entity == null) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (entity.getId() == 0) {
                continue;
            }
            if (entity.getId() == ((List<T>) items).get(i).getId()) {

                return true;
            }
        }
        return false;
    }

    public List<T> getItems() {
        // The cast holds as long as c was last set to an ArrayList, as setItems does.
        return (ArrayList<T>) c;
    }

    /**
     * Replaces the rows with a copy of items (null gives no rows) and redraws. The copy is an
     * ArrayList, as getItems expects.
     */
    public void setItems(Collection<? extends T> items) {
        c = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        notifyDataSetChanged();
    }
}
