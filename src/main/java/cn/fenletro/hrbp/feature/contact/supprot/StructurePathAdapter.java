/*
 * Shows each Structure's name as one breadcrumb item, reading straight from the list passed in.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.Structure;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 组织结构选择 面包屑处 adapter
 */
public class StructurePathAdapter extends BaseAdapter {
    /**
     * This is the caller's list, not a copy. Changes to it appear after notifyDataSetChanged.
     */
    protected List<Structure> paths;

    /**
     * paths must not be null, since getCount calls size() on it.
     */
    public StructurePathAdapter(List<Structure> paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed in so that an existing row can be reused instead of inflating
        // item_structure_path again.
        AdapterHolder holder = AdapterHolder.get(convertView, parent, R.layout.item_structure_path, position);
        // Only the name is shown; a null name reaches setText unchanged.
        holder.setText(R.id.tv_name, paths.get(position).getName());
        return holder.getConvertView();
    }
}
