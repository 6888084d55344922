/*
 * A collapsible group row that owns its file list and an expanded flag. ExpandableItemAdapter
 * reads both to decide whether a tap inserts or removes the children.
 */
package cwj.androidfilemanage.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of ExpandableItemAdapter (one folder): its title and the files shown under it when
 * it is expanded.
 */
public class SubItem implements MultiItemEntity {

    /**
     * Item types that the adapter maps to layouts; FileInfo returns TYPE_FILE.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_FILE = 1;

    private final String title;
    private final List<FileInfo> subItems = new ArrayList<>();
    /**
     * Starts false, so a new group shows collapsed, with none of its children in the adapter's
     * list.
     */
    private boolean expanded;

    public SubItem(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return TYPE_GROUP;
    }

    public String getTitle() {
        return title;
    }

    public void addSubItem(FileInfo fileInfo) {
        subItems.add(fileInfo);
    }

    public List<FileInfo> getSubItems() {
        // The live list: the adapter inserts these same objects into its data and reads this
        // list's size when collapsing.
        return subItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
