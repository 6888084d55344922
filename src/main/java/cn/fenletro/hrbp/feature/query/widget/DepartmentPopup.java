/*
 * Shows department structure items in a popup list and reports the tapped item to a listener.
 * Items are gathered with Builder.addItem, and build passes the Builder to a private constructor.
 * That constructor sizes the list to the item count, up to MAX_VISIBLE_ITEMS rows, and binds an
 * adapter over the Builder's list. Each row shows the item's name and an icon picked by its level.
 */
package cn.fenletro.hrbp.feature.query.widget;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.query.DepartmentAttendance;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class DepartmentPopup extends BasePopupWindow {

    /**
     * Only this many rows are given height, so longer lists scroll inside the ListView.
     */
    public static final int MAX_VISIBLE_ITEMS = 6;

    private ListView mListView;
    /**
     * Read at tap time, so it may be set after build; a tap with no listener does nothing.
     */
    private OnListPopupItemClickListener listener;

    /**
     * Private, so instances come only through Builder.build.
     */
    private DepartmentPopup(Activity activity) {
        super(activity);
    }

    private DepartmentPopup(Activity activity, Builder builder) {
        this(activity);

        mListView = (ListView) findViewById(R.id.popup_list);
        int count = builder.getItems().size();
        // Worked case: a dimension of 48.5 is cast to 48 before multiplying, so 4 items give 192
        // and 10 items are capped at 288.
        float height = AppContext.getInstance().getResources().getDimension(R.dimen.popup_item_height);
        // The list grows with its items up to a fixed number of rows
        if (count < MAX_VISIBLE_ITEMS) {
            mListView.getLayoutParams().height = (int) height * count;
        } else {
            mListView.getLayoutParams().height = (int) height * MAX_VISIBLE_ITEMS;
        }
        bindList(activity, builder);
    }

    private void bindList(Activity activity, Builder builder) {
        // With no items, no adapter or click listener is set and the list height computed above is
        // 0.
        if (builder.getItems() != null && builder.getItems().size() != 0) {
            final ListPopupAdapter adapter = new ListPopupAdapter(
                    activity,
                    builder.getItems());
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (listener != null) {
                        // Position i indexes the adapter's list directly, which holds because no
                        // header views are added to this ListView.
                        DepartmentAttendance.StructureItem item = adapter.getItems().get(i);
                        listener.onItemSelected(item);
                    }
                }
            });
        }
    }

    /**
     * The popup is given no show animation and no enter or exit animators; its layout is
     * popup_list and its animated view is popup_anima.
     */
    @Override
    protected Animation getShowAnimation() {
        return null;
    }

    @Override
    public Animator createEnterAnimator() {
        return null;
    }

    @Override
    public View getContentView() {
        return getPopupView();
    }

    @Override
    public View createContentLayout() {
        return inflateView(R.layout.popup_list);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_anima);
    }

    @Override
    public Animator createExitAnimator() {
        return null;
    }


    public OnListPopupItemClickListener getListener() {
        return listener;
    }

    public void setListener(DepartmentPopup.OnListPopupItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnListPopupItemClickListener {
        void onItemSelected(DepartmentAttendance.StructureItem text);
    }

    /**
     * Collects items in insertion order and keeps duplicates; addItem returns the Builder so calls
     * can be chained.
     */
    public static class Builder {
        private Activity activity;

        private List<DepartmentAttendance.StructureItem> items = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addItem(DepartmentAttendance.StructureItem str) {
            items.add(str);
            return this;
        }

        public List<DepartmentAttendance.StructureItem> getItems() {
            return items;
        }


        /**
         * Each call creates a new popup over this Builder's same item list.
         */
        public DepartmentPopup build() {
            return new DepartmentPopup(activity, this);
        }
    }

    /**
     * Adapter over the list handed in from the Builder, stored as is; getItems exposes that same
     * list to the click handler.
     */
    class ListPopupAdapter extends BaseAdapter {

        private Context context;
        private List<DepartmentAttendance.StructureItem> items;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public ListPopupAdapter(Context context, @NonNull List<DepartmentAttendance.StructureItem> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public DepartmentAttendance.StructureItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is offered. Its label and icon
            // are cached in a ViewHolder tag so later binds skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = inflater
                        .inflate(R.layout.item_poput_department, parent, false);
                holder.label = (TextView) convertView.findViewById(R.id.item_tx);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DepartmentAttendance.StructureItem item = items.get(position);
            // Level 0 gets the first-level icon and level 1 the second. Every other value,
            // including 2, 3 and negative levels, gets the third-level icon.
            switch (item.getLevel()) {
                case 0:
                    holder.icon.setImageResource(R.mipmap.icon_sturcture_level1);
                    break;
                case 1:
                    holder.icon.setImageResource(R.mipmap.icon_sturcture_level2);
                    break;
                case 2:
                    holder.icon.setImageResource(R.mipmap.icon_sturcture_level3);
                    break;
                case 3:
                    holder.icon.setImageResource(R.mipmap.icon_sturcture_level3);
                    break;
                default:
                    holder.icon.setImageResource(R.mipmap.icon_sturcture_level3);
                    break;
            }
            holder.label.setText(item.getName());
            return convertView;
        }

        public List<DepartmentAttendance.StructureItem> getItems() {
            return items;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView label;
        }
    }


}
