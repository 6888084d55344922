/*
 * Shows folder groups and their files in one flat RecyclerView list. A tap on a group inserts or
 * removes its files right below it in the adapter's data. A tap on a file flips its checked flag,
 * redraws that row and posts a CODE_FILE_CHECKED EventCenter carrying that same FileInfo. convert
 * then draws each row from the item's current state, so the group arrow and the file checkbox
 * follow the flags the click handler just changed.
 */
package cwj.androidfilemanage.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.util.List;

import cwj.androidfilemanage.R;
import cwj.androidfilemanage.bean.EventCenter;
import cwj.androidfilemanage.bean.FileInfo;
import cwj.androidfilemanage.bean.SubItem;
import cwj.androidfilemanage.utils.FileUtil;

/**
 * Folder groups (SubItem) that expand to their files (FileInfo) on tap; a tap on a file ticks or
 * unticks it and posts EventCenter.CODE_FILE_CHECKED with it. With isPhoto, file rows show the
 * image itself.
 */
public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * When false, file rows always get the generic icon, even for images.
     */
    private final boolean isPhoto;

    public ExpandableItemAdapter(List<MultiItemEntity> data, boolean isPhoto) {
        super(data);
        this.isPhoto = isPhoto;
        // The type each entity returns from getItemType picks its layout: SubItem rows get the
        // group layout and FileInfo rows the file layout.
        addItemType(SubItem.TYPE_GROUP, R.layout.filemanage_item_group);
        addItemType(SubItem.TYPE_FILE, R.layout.filemanage_item_file);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the flat data list, which holds the expanded children as well
                // as the groups.
                MultiItemEntity item = getData().get(position);
                if (item instanceof SubItem) {
                    toggleGroup(position, (SubItem) item);
                } else if (item instanceof FileInfo) {
                    FileInfo fileInfo = (FileInfo) item;
                    // The flag lives on the FileInfo itself, so it survives the row scrolling off
                    // and being redrawn.
                    fileInfo.setChecked(!fileInfo.isChecked());
                    notifyItemChanged(position);
                    EventBus.getDefault().post(new EventCenter<>(EventCenter.CODE_FILE_CHECKED, fileInfo), EventCenter.TAG);
                }
            }
        });
    }

    /**
     * Keeps the rule that an expanded group is followed directly by exactly its children, in
     * order. For a group at position 2 with 3 files, expanding adds them at 3 to 5, and collapsing
     * clears subList(3, 6). Both branches use children.size(), so the child list must keep its
     * size while the group is open.
     */
    private void toggleGroup(int position, SubItem group) {
        List<FileInfo> children = group.getSubItems();
        if (group.isExpanded()) {
            getData().subList(position + 1, position + 1 + children.size()).clear();
            group.setExpanded(false);
            // The group row is redrawn too, so its arrow and count follow the new state.
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, children.size());
        } else {
            getData().addAll(position + 1, children);
            group.setExpanded(true);
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof SubItem) {
            SubItem group = (SubItem) item;
            helper.setText(R.id.filemanage_group_title, group.getTitle())
                    .setText(R.id.filemanage_group_count, String.valueOf(group.getSubItems().size()))
                    .setText(R.id.filemanage_group_arrow, group.isExpanded() ? "▼" : "▶");
        } else if (item instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) item;
            helper.setText(R.id.filemanage_file_name, fileInfo.getFileName())
                    .setText(R.id.filemanage_file_size, FileUtil.formatFileSize(fileInfo.getFileSize()));
            CheckBox check = helper.getView(R.id.filemanage_file_check);
            check.setChecked(fileInfo.isChecked());
            ImageView icon = helper.getView(R.id.filemanage_file_icon);
            if (isPhoto && fileInfo.isPhoto()) {
                // Glide loads the file from disk into the row's icon, cropped to fill it.
                Glide.with(mContext).load(new File(fileInfo.getFilePath())).centerCrop().into(icon);
            } else {
                // Set on every bind, since a reused row may still hold a picture from an earlier
                // item.
                icon.setImageResource(android.R.drawable.ic_menu_agenda);
            }
        }
    }
}
