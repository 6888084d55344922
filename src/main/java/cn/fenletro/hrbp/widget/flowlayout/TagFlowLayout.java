/*
 * Adds one child per adapter position in order, so child index equals position, and toggle relies
 * on that when it calls getChildAt. The selected set holds the selection state, and each change
 * sets the matching child's selected flag to match. setAdapter resets the selection to the
 * adapter's preselected positions that are in range.
 */
package cn.fenletro.hrbp.widget.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import cn.fenletro.hrbp.R;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * FlowLayout of tags from a TagAdapter. Tapping a tag toggles its selection; a selected tag has
 * View.setSelected(true), so a state_selected drawable shows it. The attribute max_select limits
 * how many tags can be selected: with 1, tapping another tag moves the selection to it; with a
 * larger limit, taps past the limit are ignored; -1 (the default) means no limit.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> adapter;
    private int maxSelect;
    private final Set<Integer> selected = new LinkedHashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // No max_select attribute gives -1, no limit.
        maxSelect = a.getInt(R.styleable.TagFlowLayout_max_select, -1);
        a.recycle();
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        selected.clear();
        for (Integer position : adapter.getPreselected()) {
            // With 3 items and preselected {1, 5}, only 1 is kept.
            if (position >= 0 && position < adapter.getCount()) {
                selected.add(position);
            }
        }
        // Clearing first lets a new adapter replace the old tags.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(i);
        }
    }

    @SuppressWarnings("unchecked")
    private void addTag(final int position) {
        // The cast lets the item from getItem go back into getView of the same adapter.
        TagAdapter<Object> tags = (TagAdapter<Object>) adapter;
        View tag = tags.getView(this, position, tags.getItem(position));
        tag.setSelected(selected.contains(position));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position);
            }
        });
        addView(tag);
    }

    private void toggle(int position) {
        if (selected.contains(position)) {
            selected.remove(position);
            getChildAt(position).setSelected(false);
            return;
        }
        // With max_select 1 and {2} selected, tapping 4 leaves {4}. With 2 and {0, 3}, a tap on 5
        // is ignored.
        if (maxSelect == 1 && selected.size() == 1) {
            int previous = selected.iterator().next();
            selected.clear();
            getChildAt(previous).setSelected(false);
        } else if (maxSelect > 0 && selected.size() >= maxSelect) {
            return;
        }
        selected.add(position);
        getChildAt(position).setSelected(true);
    }

    /**
     * Positions of the selected tags, in the order they were selected.
     */
    public Set<Integer> getSelectedList() {
        // A copy, so later taps do not change a set already returned.
        return Collections.unmodifiableSet(new LinkedHashSet<>(selected));
    }
}
