/*
 * Shows a scrollable list popup whose height fits up to six rows, each row being a plain string or
 * a clickItemEvent entry. The Builder gathers entries in order and build() passes its own list to
 * the private constructor, which sizes the ListView and then attaches an adapter and click handler
 * over that list. Clicks are forwarded to OnListPopupItemClickListener only for clickItemEvent
 * entries; plain strings are display-only. Because the listener field is checked when a row is
 * tapped, it can be set after build().
 */
package cn.fenletro.hrbp.widget.popup;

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
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：列表弹框
 */

public class ListPopup extends BasePopupWindow {

    /**
     * Upper bound on visible rows; shorter lists shrink to their entry count.
     */
    public static final int MAX_VISIBLE_ITEMS = 6; // 可见项数
    private ListView listView;
    private OnListPopupItemClickListener listener;

    private ListPopup(Activity context) {
        super(context);
    }

    /**
     * 弹出框构造方法
     *
     * @param context
     */
    private ListPopup(Activity context, Builder builder) {

        this(context);

        listView = (ListView) findViewById(R.id.popup_list);
        int itemCount = builder.getItems().size();
        float itemHeight = AppContext.getInstance().getResources().getDimension(R.dimen.popup_item_height);
        if (itemCount < MAX_VISIBLE_ITEMS) {
            // (int) applies to the row height before multiplying, so a 44.5 px row and four
            // entries give 44 * 4 = 176 px, and zero entries give a zero-height list.
            listView.getLayoutParams().height = (int) itemHeight * itemCount;
        } else {
            // Six or more entries are capped at six rows, 44 * 6 = 264 px in the same example, and
            // the rest scroll.
            listView.getLayoutParams().height = (int) itemHeight * MAX_VISIBLE_ITEMS;
        }

        // Must follow the findViewById call above, since the adapter and click handler are set on
        // listView.
        setupAdapter(context, builder);

    }

    private void setupAdapter(Activity context, Builder builder) {

        // With no entries the ListView gets neither an adapter nor a click handler.
        if (builder.getItems() == null || builder.getItems().size() == 0) {
            return;
        }

        final ListPopupAdapter adapter = new ListPopupAdapter(context,
                builder.getItems());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (listener != null) {
                    // The adapter holds the builder's list itself, so position maps straight to
                    // the entry the builder added.
                    Object object = adapter.getItems().get(position);
                    // String entries are skipped here, so tapping them produces no callback.
                    if ((object instanceof ListPopup.clickItemEvent)) {
                        clickItemEvent clickItemEvent = (clickItemEvent) object;
                        listener.onItemClick(clickItemEvent);
                    }
                }

            }
        });
    }

    @Override
    public View getClickToDismissView() {
        return getPopupWindowView();
    }


    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.popup_list);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_anima);
    }

    @Override
    protected Animation getShowAnimation() {
        return null;
    }

    @Override
    public Animator getExitAnimator() {
        return null;
    }

    @Override
    public Animator getShowAnimator() {
        return null;
    }


    class ListPopupAdapter extends BaseAdapter {
        private Context context;
        private List<Object> items;
        private LayoutInflater inflater;

        public ListPopupAdapter(Context context,
                                @NonNull List<Object> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives the row's text, not the stored object; use getItems() to reach the
            // clickItemEvent itself.
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id.
            return position;
        }


        /**
         * Maps a String to itself, a clickItemEvent to its text, and anything else to an empty
         * string.
         */
        public String getItemText(int position) {
            if (items.get(position) instanceof String) {
                return (String) items.get(position);
            } else if (items.get(position) instanceof clickItemEvent) {
                return ((clickItemEvent) items.get(position)).getText();
            } else {
                return "";
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is passed in; recycled rows carry their
            // ViewHolder in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_popup_list, parent,
                        false);
                holder.textView = (TextView) convertView.findViewById(R.id.item_tx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(getItemText(position));

            return convertView;
        }

        public List<Object> getItems() {
            return items;
        }

        class ViewHolder {
            public TextView textView;
        }
    }


    public static class Builder {
        /**
         * Insertion order of addItem calls becomes row order.
         */
        private List<Object> items = new ArrayList<>();
        private Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Display-only entry; the click listener is never told about it.
         */
        public Builder addItem(String item) {
            items.add(item);
            return this;
        }

        /**
         * Creates an event carrying the index; getKey() on it returns null.
         */
        public Builder addItem(int index, String item) {
            items.add(new clickItemEvent(index, item));
            return this;
        }

        /**
         * Creates an event carrying the key; getId() on it returns 0.
         */
        public Builder addItem(String key, String item) {
            items.add(new clickItemEvent(key, item));
            return this;
        }


        public List<Object> getItems() {
            return items;
        }

        public ListPopup build() {
            // The built popup reuses this list without copying it.
            return new ListPopup(activity, this);
        }
    }


    /**
     * Each constructor fills either index or key along with the display text, leaving the other at
     * 0 or null.
     */
    public static class clickItemEvent {
        private int index;
        private String text;
        private String key;

        public clickItemEvent(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public clickItemEvent(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public int getId() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * 弹出框列表项点击监听器
     */
    public interface OnListPopupItemClickListener {
        /**
         * Called only for rows added through addItem(int, String) or addItem(String, String).
         */
        void onItemClick(clickItemEvent event);
    }


    public OnListPopupItemClickListener getItemClickListener() {
        return listener;
    }

    public void setOnItemClickListener(
            OnListPopupItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

}
