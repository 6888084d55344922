/*
 * Browses a storage volume folder by folder in a ListView. The shown entries are kept in a list
 * whose first item, below the volume's root, is a null way-up marker. Tapping a folder or the
 * marker calls openDir, which rebuilds that list. Tapping a file posts CODE_FILE_CHECKED with a
 * fresh FileInfo and leaves the selection to the host MainFragmentActivity. Row checkboxes and the
 * bottom bar read the host's selection, and CODE_SELECTION_CHANGED redraws both.
 */
package cwj.androidfilemanage.fragment;

import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;
import cwj.androidfilemanage.R;
import cwj.androidfilemanage.activity.MainFragmentActivity;
import cwj.androidfilemanage.base.BaseFragment;
import cwj.androidfilemanage.bean.EventCenter;
import cwj.androidfilemanage.bean.FileInfo;
import cwj.androidfilemanage.utils.FileUtil;

/**
 * The picker's page of the phone's storage: pick a storage (phone, extended, SD card), walk its
 * folders, tick files; the bottom bar tells what is ticked and sends it. Views are bound by
 * AllMainFragment_ViewBinding.
 */
public class AllMainFragment extends BaseFragment {

    @BindView(R.id.tv_all_size)
    TextView tv_all_size;
    @BindView(R.id.tv_send)
    TextView tv_send;

    private TextView pathView;
    private ListView fileList;
    /**
     * The top of the volume being browsed; openDir adds no way-up row there.
     */
    private File storageRoot;
    private File currentDir;
    /** The entries of currentDir; null stands for the way up. */
    private final List<File> entries = new ArrayList<>();
    private EntryAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.filemanage_fragment_all;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onEventCenter(EventCenter eventCenter) {
        // Only CODE_SELECTION_CHANGED is handled; the CODE_FILE_CHECKED this page posts itself is
        // ignored here.
        if (eventCenter.getEventCode() == EventCenter.CODE_SELECTION_CHANGED) {
            showSelection();
            // adapter stays null until loadData runs, and events can arrive earlier because
            // registration happens in onCreate.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadData() {
        View root = getView();
        // This page offers no image preview, so the bar's preview button is hidden.
        root.findViewById(R.id.tv_preview).setVisibility(View.GONE);
        pathView = (TextView) root.findViewById(R.id.filemanage_path);
        fileList = (ListView) root.findViewById(R.id.filemanage_file_list);
        adapter = new EntryAdapter();
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                // A null entry is the way-up row; getParentFile can be null at the file system
                // root, and openDir then does nothing.
                if (entry == null) {
                    openDir(currentDir.getParentFile());
                } else if (entry.isDirectory()) {
                    openDir(entry);
                } else {
                    toggle(entry);
                }
            }
        });
        showSelection();
    }

    private MainFragmentActivity host() {
        return (MainFragmentActivity) getActivity();
    }

    private void showSelection() {
        // Skips the update while the views are unbound or the fragment has no activity, both
        // possible when a bus event arrives.
        if (tv_all_size == null || host() == null) {
            return;
        }
        int count = host().getSelectedFiles().size();
        tv_all_size.setText("已选" + count + "个，共" + FileUtil.formatFileSize(host().getSelectedSize()));
        tv_send.setText(count == 0 ? "发送" : "发送(" + count + ")");
    }

    private void toggle(File file) {
        FileInfo fileInfo = FileUtil.getFileInfo(file);
        // The posted flag is the opposite of the host's current state for that path: a selected
        // file posts false, an unselected one true.
        fileInfo.setChecked(!host().isSelected(fileInfo.getFilePath()));
        EventBus.getDefault().post(new EventCenter<>(EventCenter.CODE_FILE_CHECKED, fileInfo), EventCenter.TAG);
    }

    private void openStorage(File root, String missingMessage) {
        // A missing path, or one that is a plain file, only shows the toast and leaves the current
        // listing in place.
        if (root == null || !root.isDirectory()) {
            Toast.makeText(getActivity(), missingMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before openDir, so the root itself gets no way-up row.
        storageRoot = root;
        openDir(root);
    }

    private void openDir(File dir) {
        if (dir == null) {
            return;
        }
        currentDir = dir;
        entries.clear();
        // File.equals compares paths, so the root gets no way-up row even when it is reached by
        // going up.
        if (!dir.equals(storageRoot)) {
            entries.add(null);
        }
        // Null when the folder can't be read; the list then holds only the way-up row, if there is
        // one.
        File[] files = dir.listFiles();
        if (files != null) {
            List<File> list = new ArrayList<>(Arrays.asList(files));
            // Folders come first, then files, each group by name ignoring case; e.g. folder "b",
            // then "A.txt", then "c.txt".
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : list) {
                // Names starting with a dot are left out of the list.
                if (!file.getName().startsWith(".")) {
                    entries.add(file);
                }
            }
        }
        pathView.setText(dir.getAbsolutePath());
        adapter.notifyDataSetChanged();
        // Scrolls back to the top for the new folder.
        fileList.setSelection(0);
    }

    /** The root of the secondary storage volume at index (1 extended, 2 SD card), or null. */
    private File secondaryVolume(int index) {
        // One app-specific folder per storage volume, the primary first; an entry is null when its
        // volume is not available.
        File[] dirs = ContextCompat.getExternalFilesDirs(getActivity(), null);
        if (dirs == null || dirs.length <= index || dirs[index] == null) {
            return null;
        }
        String path = dirs[index].getAbsolutePath();
        // Cuts off the app's own folder, e.g. "/storage/sdcard1/Android/data/app/files" becomes
        // "/storage/sdcard1". When the marker is missing or at index 0, the whole path is kept.
        int cut = path.indexOf("/Android/data/");
        return new File(cut > 0 ? path.substring(0, cut) : path);
    }

    @OnClick(R.id.tv_send)
    void tv_send() {
        host().sendSelected();
    }

    @OnClick(R.id.rl_mobile_memory)
    void rl_mobile_memory() {
        // The primary storage's root comes from Environment rather than from secondaryVolume(0).
        openStorage(Environment.getExternalStorageDirectory(), "未找到手机存储");
    }

    @OnClick(R.id.rl_extended_memory)
    void rl_extended_memory() {
        openStorage(secondaryVolume(1), "未找到扩展存储");
    }

    @OnClick(R.id.rl_sd_card)
    void rl_sd_card() {
        openStorage(secondaryVolume(2), "未找到SD卡");
    }

    private class EntryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Includes the way-up row when it is present, so list positions map straight onto
            // entries.
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; every branch below sets all four views, so
            // nothing from an earlier entry shows through.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.filemanage_item_file, parent, false);
            ImageView icon = (ImageView) row.findViewById(R.id.filemanage_file_icon);
            TextView name = (TextView) row.findViewById(R.id.filemanage_file_name);
            TextView size = (TextView) row.findViewById(R.id.filemanage_file_size);
            CheckBox check = (CheckBox) row.findViewById(R.id.filemanage_file_check);
            File entry = entries.get(position);
            if (entry == null) {
                icon.setImageResource(android.R.drawable.ic_menu_revert);
                name.setText("上一级");
                size.setText("");
                check.setVisibility(View.GONE);
            } else if (entry.isDirectory()) {
                icon.setImageResource(android.R.drawable.ic_menu_more);
                name.setText(entry.getName());
                String[] children = entry.list();
                // Counts every name from list(), dot names included, although the listing hides
                // them; an unreadable folder shows 0.
                size.setText((children == null ? 0 : children.length) + "项");
                check.setVisibility(View.GONE);
            } else {
                icon.setImageResource(android.R.drawable.ic_menu_agenda);
                name.setText(entry.getName());
                size.setText(FileUtil.formatFileSize(entry.length()));
                check.setVisibility(View.VISIBLE);
                // The checked state is looked up from the host by absolute path on every draw, the
                // same path toggle posts.
                check.setChecked(host().isSelected(entry.getAbsolutePath()));
            }
            return row;
        }
    }
}
