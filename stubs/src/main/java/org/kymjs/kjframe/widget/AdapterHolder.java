/** Stand-in for KJFrame's AdapterHolder: the view holder of a KJAdapter row, caching views by id. */
package org.kymjs.kjframe.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class AdapterHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;

    private AdapterHolder(ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * get(convertView, parent, layoutId, position): reuses the holder kept in convertView's tag,
     * or inflates layoutId into a new row.
     */
    public static AdapterHolder a(View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof AdapterHolder)) {
            return new AdapterHolder(parent, layoutId, position);
        }
        AdapterHolder holder = (AdapterHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    /** Real name of a(View, ViewGroup, int, int). */
    public static AdapterHolder get(View convertView, ViewGroup parent, int layoutId, int position) {
        return a(convertView, parent, layoutId, position);
    }

    /** getView(id): the view with this id in the row, looked up once. */
    @SuppressWarnings("unchecked")
    public <T extends View> T a(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public <T extends View> T getView(int viewId) {
        return a(viewId);
    }

    /** setText(id, text) on the TextView with this id. */
    public AdapterHolder a(int viewId, CharSequence text) {
        TextView view = a(viewId);
        view.setText(text);
        return this;
    }

    public AdapterHolder setText(int viewId, CharSequence text) {
        return a(viewId, text);
    }

    /** setImageResource(id, drawableRes) on the ImageView with this id. */
    public AdapterHolder a(int viewId, int drawableRes) {
        ImageView view = a(viewId);
        view.setImageResource(drawableRes);
        return this;
    }

    /** getConvertView(): the row's root view. */
    public View b() {
        return convertView;
    }

    public View getConvertView() {
        return convertView;
    }
}
