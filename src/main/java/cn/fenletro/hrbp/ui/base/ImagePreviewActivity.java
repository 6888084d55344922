/*
 * Full-screen image pager opened with a start index and either a list of image URLs or a list of
 * SlaveData items. a() reads the intent extras. c() binds the pager and shows the start page.
 * onPageSelected keeps currentIndex, the n/total counter and the download button in step with the
 * visible page. The download button saves the current SlaveData source into the downloader's
 * default directory through FileDownloader and reports the result in a toast. Tapping a photo or
 * the back button closes the screen.
 */
package cn.fenletro.hrbp.ui.base;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.utils.DownloadUtils;
import cn.fenletro.hrbp.utils.ImageUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 支持下载的图片预览
 */
public class ImagePreviewActivity extends LsBaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Intent extra keys for the start position, the SlaveData list and the String URL list. When
     * both lists are sent, the SlaveData list wins.
     */
    public static final String KEY_INDEX = "bundle_key_index";
    public static final String KEY_DATA = "bundle_key_data";
    public static final String KEY_IMAGES = "bundle_key_images";
    @BindView(id = R.id.rl_title_bar)
    private ViewGroup mRlTtileBar;
    @BindView(click = true, id = R.id.iv_back)
    private ImageView mIvBack;
    @BindView(click = true, id = R.id.btn_download)
    private ImageView mBtnDownload;
    @BindView(id = R.id.tv_img_index)
    private TextView mTvImgIndex;
    @BindView(id = R.id.vp_imgs)
    private ViewPager mViewPager;
    @BindView(id = R.id.top)
    private RelativeLayout top;


    private ImagePageAdapter adapter;
    private List<String> imageUrls;
    private List<SlaveData> slaveDataList;
    /**
     * Last selected page, updated only for positions inside imageUrls. downloadCurrentImage uses
     * it to pick the SlaveData to save.
     */
    private int currentIndex = 0;

    @Override
    public void a() {
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra(KEY_INDEX, 0);
        imageUrls = getIntent().getStringArrayListExtra(KEY_IMAGES);
        slaveDataList = getIntent().getParcelableArrayListExtra(KEY_DATA);

        //兼容传递slaveData
        if (slaveDataList != null) {
            // URLs are rebuilt from the SlaveData sources in the same order, so page i shows item
            // i. The counter, the button and the download then all index the same position.
            imageUrls = new ArrayList<>();
            for (int i = 0; i < slaveDataList.size(); i++) {
                imageUrls.add(slaveDataList.get(i).getSource());
            }
        }
        super.a();
    }

    @Override
    public void c() {
        super.c();
        int statusBarHeight = DensityUtils.f(AppContext.getInstance());

        mRlTtileBar.setPadding(0, statusBarHeight, 0, 0);
        // A null imageUrls becomes an empty list inside the adapter, which gives a pager with no
        // pages.
        adapter = new ImagePageAdapter(imageUrls);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(currentIndex);
        // For start index 0 the pager sees no change and does not call the listener. This direct
        // call sets the counter and the button for the first page shown.
        onPageSelected(currentIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each list is bounds-checked on its own. For example, position 0 of 3 URLs shows "1/3".
        if (null != imageUrls && position < imageUrls.size()) {
            currentIndex = position;
            mTvImgIndex.setText((position + 1) + "/" + imageUrls.size());
        }

        if (slaveDataList != null && position < slaveDataList.size()) {
            // Visibility changes only when SlaveData was sent. With plain URLs the button keeps
            // its layout visibility.
            mBtnDownload.setVisibility(slaveDataList.get(position).isDownload() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onWidgetClick(View view) {
        int id = view.getId();
        if (id == mIvBack.getId()) {
            finish();
        } else if (id == mBtnDownload.getId()) {
            downloadCurrentImage();
        }
        // Both branches still fall through to the superclass handler.
        super.onWidgetClick(view);
    }

    private void downloadCurrentImage() {
        if (slaveDataList == null)
            return;

        if (currentIndex >= slaveDataList.size())
            return;

        String url = slaveDataList.get(currentIndex).getSource();
        File downloadDir = new File(FileDownloadUtils.getDefaultSaveRootPath());
        // Only the last segment of the name is kept, so directory parts in the name are dropped
        // before the target is built.
        String fileName = new File(String.valueOf(slaveDataList.get(currentIndex).getName())).getName();
        File target = new File(downloadDir, fileName);
        // A target that fails the containment check shows the error toast, and nothing is fetched.
        if (!isInsideDirectory(downloadDir, target)) {
            ToastUtils.show(ImagePreviewActivity.this, "下载失败，请重试！");
            return;
        }
        // savePath is final because the anonymous completion callback reads it.
        final String savePath = DownloadUtils.makeUniqueFileName(target.getPath());
        // An empty URL ends the call silently, without the toast that the path check shows.
        if (TextUtils.isEmpty(url))
            return;
        FileDownloader.getImpl().create(url)
                .setPath(savePath).addHeader("User-Agent", Utils.getUserAgent(""))
                .setCallbackProgressTimes(1000)
                .setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);
                ToastUtils.show(ImagePreviewActivity.this, "已成功下载到：" + savePath);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                ToastUtils.show(ImagePreviewActivity.this, "下载失败，请重试！");
            }
        }).start();

    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Canonical paths resolve ".." segments and symbolic links first. The separator is
            // appended so siblings do not match: with dir /data/dl the prefix is /data/dl/, so
            // /data/dl/a.png passes and /data/dl2/a.png fails. Any IOException counts as outside.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * One page per URL. Each page's view also serves as its key, and isViewFromObject matches the
     * two by identity.
     */
    class ImagePageAdapter extends PagerAdapter {

        private List<String> imageUrls = new ArrayList<String>();

        public ImagePageAdapter(List<String> urls) {
            // A null list is swapped for an empty one, so getCount never dereferences null.
            this.imageUrls = urls == null ? new ArrayList<String>() : urls;
        }

        public List<String> getImages() {
            return imageUrls;
        }

        public void setImages(List<String> urls) {
            this.imageUrls = urls == null ? new ArrayList<String>() : urls;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with no parent. It is added to the container by hand below and
            // returned as its own key.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_preview, null);
            PhotoView scaleImageView = (PhotoView) view.findViewById(R.id.scaleimageview);
            scaleImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

            // The spinner stays up until Glide reports a result. Both listener methods hide it and
            // return false, so Glide still updates the image target as usual.
            progressBar.setVisibility(View.VISIBLE);

            String url = imageUrls.get(position);
            ImageUtils.showImageWithSize(container.getContext(), url, false, false, 0,
                    new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }, scaleImageView);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
    }


    @Override
    protected void onResume() {

        // Page timing is recorded under this class's name. It starts before the superclass resume
        // and ends in onPause before the superclass pause.
        MobclickAgent.onPageStart(this.getClass().getName());

        super.onResume();
    }

    @Override
    protected void onPause() {

        MobclickAgent.onPageEnd(this.getClass().getName());

        super.onPause();
    }

}
