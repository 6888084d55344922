/*
 * Shows local media grouped by folder in an expandable list. loadData attaches an adapter over the
 * items list and shows a progress dialog the user cannot cancel. It then starts a
 * LocalMediaLoader, and the loader's callback closes the dialog, rebuilds items as one SubItem per
 * folder and refreshes the adapter. The event bus is switched on, but incoming events are ignored.
 */
package cwj.androidfilemanage.fragment;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import cwj.androidfilemanage.R;
import cwj.androidfilemanage.adapter.ExpandableItemAdapter;
import cwj.androidfilemanage.base.BaseFragment;
import cwj.androidfilemanage.bean.EventCenter;
import cwj.androidfilemanage.bean.FolderInfo;
import cwj.androidfilemanage.bean.SubItem;
import cwj.androidfilemanage.utils.LocalMediaLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ExpandableItemAdapter adapter;
    /**
     * The adapter gets this same list, so changes made here show only after notifyDataSetChanged.
     */
    private ArrayList<MultiItemEntity> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onEventCenter(EventCenter eventCenter) {

    }

    @Override
    public void loadData() {
        // The lookup goes through the activity, not this fragment's own view, so rlv_photo must
        // already be in the activity's view tree when loadData runs.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.rlv_photo);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ExpandableItemAdapter(items, true);
        recyclerView.setAdapter(adapter);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("数据加载中");
        // The dialog can't be cancelled, so it stays up until onMediaLoaded dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        LocalMediaLoader loader = new LocalMediaLoader(getActivity(), 1);
        loader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {

            @Override
            public void onMediaLoaded(List<FolderInfo> folders) {
                progressDialog.dismiss();
                // A reload replaces the groups of an earlier load.
                items.clear();
                // One expandable group per folder, holding that folder's entries
                for (int i = 0; i < folders.size(); i++) {
                    SubItem item = new SubItem(folders.get(i).getName());
                    for (int m = 0; m < folders.get(i).getFiles().size(); m++) {
                        item.addSubItem(folders.get(i).getFiles().get(m));
                    }
                    items.add(item);


                }
                // A full refresh is used because the whole group list was rebuilt.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Created again on each loadData call and read by the loader callback.
     */
    ProgressDialog progressDialog;
}
