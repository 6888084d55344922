/*
 * Base adapter that binds a list of Entity items to RecyclerView rows, leaving the layout and
 * binding to subclasses through getLayoutId and convert. When RecyclerView asks for a holder, this
 * builds either an inflated row or, for items whose isEnd() is true, a plain centred footer
 * TextView. When it binds, items that are not end items go to convert along with the current
 * scroll flag, and click listeners are attached. A scroll listener added in the constructor keeps
 * that flag updated. addAll, clear and setItems change the list and then call
 * notifyDataSetChanged.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * @desc RecyclerView 基本类
 */
public abstract class LsBaseRecyclerViewAdapter<T extends Entity> extends RecyclerView.Adapter {
    /**
     * View type returned for end items; every other item uses the default type from
     * super.getItemViewType.
     */
    public static final int VIEW_TYPE_END = 10;

    /**
     * Read only when a footer holder is created, so a change made through setFooterText shows only
     * on footers created afterwards.
     */
    public String footerText = "加载完毕";

    protected Context context;
    protected List<T> items;
    protected boolean isScrolling;
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LsBaseRecyclerAdapterHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * A List argument is kept by reference, not copied, so later changes the caller makes to it
     * show up in the adapter. A null argument becomes an empty list, and any other collection is
     * copied into an ArrayList.
     */
    public LsBaseRecyclerViewAdapter(RecyclerView recyclerView, Collection<T> data) {
        if (data == null) {
            items = new ArrayList<T>();
        } else if (data instanceof List) {
            items = (List<T>) data;
        } else {
            items = new ArrayList<T>(data);
        }
        context = recyclerView.getContext();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passed to convert on every bind, so subclasses can tell whether a bind happens
                // while scrolling.
                isScrolling = (newState != RecyclerView.SCROLL_STATE_IDLE);
            }
        });
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    /**
     * Removes from the passed list itself any entity whose id already appears in items, then
     * appends the rest. For example, items with ids 1,2 and entities with ids 2,3 leave entities
     * as [3] and items as 1,2,3. The i-- keeps the loop on the same index after a removal, because
     * the next element shifts into it. Only existing items are checked, so duplicates within
     * entities stay.
     */
    public void addAll(List<T> entities) {
        for (int i = 0; i < entities.size(); i++) {
            if (containsEntity(items, entities.get(i))) {
                entities.remove(i);
                i--;
            }
        }
        items.addAll(entities);

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 检查列表中是否存在指定的Entity对象
     *
     * @return boolean
     */
    protected boolean containsEntity(Collection<T> entities, Entity item) {
        int count = entities.size();
        if (item != null)
            for (int i = 0; i < count; i++) {
                // The cast assumes the collection is a List. An id of 0 never matches, so such
                // entities are never treated as duplicates.
                if (item.getId() != 0 && item.getId() == (((List<T>) entities).get(i)).getId()) {
                    return true;
                }
            }

        return false;
    }

    public LsBaseRecyclerAdapterHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // The footer is built in code rather than inflated, so getLayoutId is never called with
        // VIEW_TYPE_END.
        if (VIEW_TYPE_END == viewType) {
            TextView tv = new TextView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.a(context, 40.0F));
            tv.setText(footerText);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(Color.parseColor("#FAFAFA"));
            tv.setLayoutParams(lp);
            view = tv;
        } else {
            view = LayoutInflater.from(context).inflate(getLayoutId(viewType), viewGroup, false);
        }
        LsBaseRecyclerAdapterHolder holder = new LsBaseRecyclerAdapterHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isEnd() ? VIEW_TYPE_END : super.getItemViewType(position);
    }

    public abstract int getLayoutId(int viewType);

    public void bindItem(LsBaseRecyclerAdapterHolder viewHolder, int position) {
        // End items get no convert call and no listeners, so the footer never reaches the item
        // click callbacks.
        if (items.get(position).isEnd()) {
            return;
        } else {
            convert(viewHolder, items.get(position), position, isScrolling);

            // Listeners are replaced on every bind because holders are reused across positions.
            // Each one captures the position bound now and reads the item at that index when it
            // fires.
            viewHolder.itemView.setOnClickListener(createClickListener(position));
            viewHolder.itemView.setOnLongClickListener(createLongClickListener(position));
        }
    }

    public abstract void convert(LsBaseRecyclerAdapterHolder holder, T item, int position, boolean isScrolling);


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public View.OnClickListener createClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                if (itemClickListener != null && v != null) {
                    itemClickListener.onItemClick2(v, items.get(position), position);
                }
            }
        };
    }

    public View.OnLongClickListener createLongClickListener(final int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null && v != null) {
                    itemLongClickListener.onItemLongClick(v, items.get(position), position);
                }
                // Returning false reports the long press as not handled, so the view's default
                // touch handling continues.
                return false;
            }
        };
    }

    /**
     * 简单点击事件 </br>
     */
    /**
     * Implementors override onItemClick or onItemClick2; the adapter calls onItemClick2, which by
     * default passes on to onItemClick.
     */
    public interface OnItemClickListener {
        default void onItemClick2(View v, Object item, int position) {
            onItemClick(v, item, position);
        }

        default void onItemClick(View v, Object item, int position) {
        }
    }


    /**
     * 长按点击事件 </br>
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View v, Object item, int position);
    }

    /**
     * Follows the same rules as the constructor: a List is kept by reference, and null becomes an
     * empty list. Returns this so calls can be chained.
     */
    public LsBaseRecyclerViewAdapter<T> setItems(Collection<T> items) {
        if (items == null) {
            this.items = new ArrayList<T>();
        } else {
            if (items instanceof List) {
                this.items = (List<T>) items;
            } else {
                this.items = new ArrayList<T>(items);
            }
        }
        notifyDataSetChanged();
        return this;
    }
}
