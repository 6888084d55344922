/*
 * Shows one tab per category, with pages built by the pager, and a bottom bar driven by the host
 * MainFragmentActivity's selection. The bar shows the count and size, opens the selected images
 * for preview and forwards send. It is refreshed in loadData and on every CODE_SELECTION_CHANGED.
 */
package cwj.androidfilemanage.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import butterknife.BindView;
import butterknife.OnClick;
import cwj.androidfilemanage.R;
import cwj.androidfilemanage.activity.ImagePreviewActivity;
import cwj.androidfilemanage.activity.MainFragmentActivity;
import cwj.androidfilemanage.base.BaseFragment;
import cwj.androidfilemanage.bean.EventCenter;
import cwj.androidfilemanage.bean.FileInfo;
import cwj.androidfilemanage.utils.FileUtil;

/**
 * The picker's page of local files by category (a tab each; the images are PhotoFragment), with
 * the bottom bar: what is ticked, preview of the ticked images, send. Views are bound by
 * LocalMainFragment_ViewBinding.
 */
public class LocalMainFragment extends BaseFragment {

    @BindView(R.id.tl_myfile)
    TabLayout mTabLayout;
    @BindView(R.id.vp_myfile)
    ViewPager mViewPager;
    @BindView(R.id.tv_all_size)
    TextView tv_all_size;
    @BindView(R.id.tv_send)
    TextView tv_send;
    @BindView(R.id.tv_preview)
    TextView tv_preview;

    /**
     * The page count comes from this array's length, and its entries label the tabs.
     */
    private static final String[] TITLES = {"图片"};

    @Override
    public int getLayoutId() {
        return R.layout.filemanage_fragment_local;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onEventCenter(EventCenter eventCenter) {
        if (eventCenter.getEventCode() == EventCenter.CODE_SELECTION_CHANGED) {
            showSelection();
        }
    }

    @Override
    public void loadData() {
        // Pages are kept by the child fragment manager, so they belong to this fragment rather
        // than to the activity.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position gets a new PhotoFragment, so a second title would add another
                // image page.
                return new PhotoFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        showSelection();
    }

    private MainFragmentActivity host() {
        return (MainFragmentActivity) getActivity();
    }

    private void showSelection() {
        // Bus events can arrive while the views are unbound or the fragment is detached; the
        // update is skipped then.
        if (tv_all_size == null || host() == null) {
            return;
        }
        ArrayList<FileInfo> selected = host().getSelectedFiles();
        tv_all_size.setText("已选" + selected.size() + "个，共" + FileUtil.formatFileSize(host().getSelectedSize()));
        tv_send.setText(selected.isEmpty() ? "发送" : "发送(" + selected.size() + ")");
    }

    @OnClick(R.id.tv_send)
    void tv_send() {
        host().sendSelected();
    }

    /** Opens the ticked images full screen. */
    @OnClick(R.id.tv_preview)
    void tv_preview() {
        ArrayList<String> photos = new ArrayList<>();
        // Keeps the host's selection order and skips files not flagged as photos.
        for (FileInfo fileInfo : host().getSelectedFiles()) {
            if (fileInfo.isPhoto()) {
                photos.add(fileInfo.getFilePath());
            }
        }
        if (photos.isEmpty()) {
            Toast.makeText(getActivity(), "请先选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The preview opens at the first image of that list.
        ImagePreviewActivity.start(getActivity(), photos, 0);
    }
}
