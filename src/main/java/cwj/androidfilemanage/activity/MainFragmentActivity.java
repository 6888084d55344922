/*
 * Hosts the two pages in one container and switches between them with hide/show, so each keeps its
 * state. The activity is subscribed to the EventBus for its whole life. Each file-checked event
 * adds or removes that file in selectedFiles by path, then posts a selection-changed event. The
 * getters expose the selection as a copied list, a membership test and a total size.
 */
package cwj.androidfilemanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import cwj.androidfilemanage.R;
import cwj.androidfilemanage.bean.EventCenter;
import cwj.androidfilemanage.bean.FileInfo;
import cwj.androidfilemanage.fragment.AllMainFragment;
import cwj.androidfilemanage.fragment.LocalMainFragment;

/**
 * The file picker: two pages, the local files by category (LocalMainFragment) and the phone's
 * storage (AllMainFragment). It keeps the files ticked on either page and, on send, returns them
 * as the ParcelableArrayList&lt;FileInfo&gt; extra "file_list" with RESULT_OK.
 */
public class MainFragmentActivity extends AppCompatActivity {

    public static final String EXTRA_FILE_LIST = "file_list";

    /**
     * Fragment tags; showPage uses them to find pages already added.
     */
    private static final String TAG_LOCAL = "local";
    private static final String TAG_ALL = "all";

    /** Ticked files by path, in the order they were ticked. */
    private final LinkedHashMap<String, FileInfo> selectedFiles = new LinkedHashMap<>();

    private TextView tabLocal;
    private TextView tabAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filemanage_activity_main);
        // Registered here and unregistered in onDestroy, so events arrive even while the activity
        // is stopped.
        EventBus.getDefault().register(this);

        findViewById(R.id.filemanage_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLocal = (TextView) findViewById(R.id.filemanage_tab_local);
        tabAll = (TextView) findViewById(R.id.filemanage_tab_all);
        tabLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(TAG_LOCAL);
            }
        });
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(TAG_ALL);
            }
        });
        // After recreation the fragment manager may already hold the pages; showPage reuses them
        // by tag instead of adding duplicates.
        showPage(TAG_LOCAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** Shows one page, keeping the other one (and its state) hidden. */
    private void showPage(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment shown = fm.findFragmentByTag(tag);
        // With only two tags, any tag other than TAG_LOCAL is treated as TAG_ALL.
        Fragment other = fm.findFragmentByTag(TAG_LOCAL.equals(tag) ? TAG_ALL : TAG_LOCAL);
        if (other != null) {
            ft.hide(other);
        }
        if (shown == null) {
            // Created on first visit, so a page is built only when its tab is first shown.
            shown = TAG_LOCAL.equals(tag) ? new LocalMainFragment() : new AllMainFragment();
            ft.add(R.id.filemanage_container, shown, tag);
        } else {
            ft.show(shown);
        }
        // Allows a tab tap after onSaveInstanceState to go through instead of throwing; that
        // switch may then be lost on restore.
        ft.commitAllowingStateLoss();
        boolean local = TAG_LOCAL.equals(tag);
        tabLocal.setTextColor(local ? 0xFF3F8CFF : 0xFF666666);
        tabAll.setTextColor(local ? 0xFF666666 : 0xFF3F8CFF);
    }

    /**
     * Only posts with this tag reach the method, and events with other codes return at once.
     */
    @Subscriber(tag = EventCenter.TAG)
    private void onEventCenter(EventCenter eventCenter) {
        if (eventCenter.getEventCode() != EventCenter.CODE_FILE_CHECKED) {
            return;
        }
        FileInfo fileInfo = (FileInfo) eventCenter.getData();
        // Keyed by path, so ticking the same file twice keeps one entry. Unticking removes it even
        // when it arrives as a different FileInfo object with the same path.
        if (fileInfo.isChecked()) {
            selectedFiles.put(fileInfo.getFilePath(), fileInfo);
        } else {
            selectedFiles.remove(fileInfo.getFilePath());
        }
        // Posted after every checked event, even one that changed nothing.
        EventBus.getDefault().post(new EventCenter<>(EventCenter.CODE_SELECTION_CHANGED), EventCenter.TAG);
    }

    public boolean isSelected(String path) {
        return selectedFiles.containsKey(path);
    }

    public ArrayList<FileInfo> getSelectedFiles() {
        // A new list on each call, in tick order, so changing it leaves the selection untouched.
        return new ArrayList<>(selectedFiles.values());
    }

    /** Total size in bytes of the ticked files. */
    public long getSelectedSize() {
        // Adds up in a long; an empty selection gives 0.
        long total = 0;
        for (FileInfo fileInfo : selectedFiles.values()) {
            total += fileInfo.getFileSize();
        }
        return total;
    }

    /** Returns the ticked files to the caller; with none ticked it only says so. */
    public void sendSelected() {
        if (selectedFiles.isEmpty()) {
            // The activity stays open and no result is set.
            Toast.makeText(this, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_FILE_LIST, getSelectedFiles());
        // Finishing right after setResult delivers the list with RESULT_OK to the caller's
        // onActivityResult.
        setResult(RESULT_OK, data);
        finish();
    }
}
