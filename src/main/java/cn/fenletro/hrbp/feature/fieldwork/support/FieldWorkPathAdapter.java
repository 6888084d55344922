/*
 * Backs the breadcrumb strip with a plain BaseAdapter, one cell per OrganizePath showing its
 * organize name. The caller's list is stored by reference, not copied, so after changing it the
 * caller must call notifyDataSetChanged for the strip to follow. Subclasses can override
 * fillHolder to bind more per cell.
 */
package cn.fenletro.hrbp.feature.fieldwork.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.OrganizePath;

import java.util.List;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 外勤 面包屑处 adapter
 */
public class FieldWorkPathAdapter extends BaseAdapter {
    protected List<OrganizePath> paths;
    protected final int layoutId;
    protected LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public FieldWorkPathAdapter(Context context, List<OrganizePath> paths, int itemLayoutId) {
        this.paths = paths;
        layoutId = itemLayoutId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    public OrganizePath getPath(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHolder holder = AdapterHolder.a(convertView, parent, layoutId, position);
        OrganizePath path = getPath(position);
        // fillHolder is the only per-cell hook and runs on every getView, after the path for that
        // position is looked up.
        fillHolder(holder, path, position);
        return holder.b();
    }

    public void fillHolder(final AdapterHolder holder, OrganizePath path, int position) {
        holder.a(R.id.tv_name, path.getOrganizeName());
    }
}
