/*
 * Wraps one RecyclerView row and caches its child views by id, so repeated lookups while rebinding
 * skip findViewById. Each setter finds its child through getView, changes it, and returns the
 * holder so calls can be chained. The casts in the setters throw ClassCastException when the id
 * names a view of a different type.
 */
package cn.fenletro.hrbp.widget;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.utils.ImageUtils;

public class LsBaseRecyclerAdapterHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to the child found for it. It is filled lazily by getView, so hasView reports
     * only ids that have already been looked up.
     */
    private final SparseArray<View> views;

    public LsBaseRecyclerAdapterHolder(View view) {
        super(view);
        this.views = new SparseArray<>();
    }

    /**
     * A cached null counts as a miss, so an id with no matching child is searched again on every
     * call. The unchecked cast lets callers assign the result to any View subtype without casting.
     */
    public <T extends View> T getView(int id) {
        View v = this.views.get(id);
        if (v == null) {
            v = this.itemView.findViewById(id);
            this.views.put(id, v);
        }
        return (T) v;
    }

    public LsBaseRecyclerAdapterHolder setText(int id, CharSequence str) {
        TextView tv = (TextView) getView(id);
        // Forces the view visible, so a row hidden earlier through setVisibility2 reappears as
        // soon as its text is set.
        tv.setVisibility(View.VISIBLE);
        tv.setText(str);
        return this;
    }

    public LsBaseRecyclerAdapterHolder setTextColor2(int id, int color) {
        TextView tv = (TextView) getView(id);
        tv.setTextColor(color);
        return this;
    }

    public LsBaseRecyclerAdapterHolder setImageResource2(int id, int resId) {
        ImageView iv = (ImageView) getView(id);
        iv.setImageResource(resId);
        return this;
    }

    public LsBaseRecyclerAdapterHolder setImageBitmap2(int id, Bitmap bitmap) {
        ImageView iv = (ImageView) getView(id);
        iv.setImageBitmap(bitmap);
        return this;
    }

    public LsBaseRecyclerAdapterHolder loadImage(int id, String imgPath) {
        View view = getView(id);
        view.setVisibility(View.VISIBLE);
        ImageUtils.showImageWithDrawable(view.getContext(), imgPath, false, true, null, null, (ImageView) view);
        return this;
    }

    public LsBaseRecyclerAdapterHolder showView(Bitmap bitmap, int id, String imgPath, float[] corner_radius) {
        View view = this.getView(id);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Returns GONE for an id with no matching child instead of failing on null.
     */
    public int getVisibility(int id) {
        View view = this.getView(id);
        if (view == null) {
            return View.GONE;
        }
        return view.getVisibility();
    }


    public LsBaseRecyclerAdapterHolder setVisibility2(int id, int visible) {
        View view = this.getView(id);
        // Skips the call when the state is already the requested one, and ignores ids with no
        // matching child.
        if (view != null && view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
        return this;
    }


    public boolean hasView(int id) {
        return this.views.get(id) != null;
    }
}
