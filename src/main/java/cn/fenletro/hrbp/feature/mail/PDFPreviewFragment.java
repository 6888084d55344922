/*
 * Shows a PDF attachment described by a SlaveData passed in the intent. showPdf runs after the
 * root view is laid out: it opens a cached copy named by the MD5 of the URL plus the file name, or
 * downloads to that path with the user's token cookie and then opens it. When the attachment
 * allows downloading, a title-bar icon saves another copy under a unique name in the downloader's
 * default directory. Both paths must pass isInsideDir before any file is written.
 */
package cn.fenletro.hrbp.feature.mail;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DownloadUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.github.barteksc.pdfviewer.PDFView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * PDF 预览
 */
public class PDFPreviewFragment extends LsBaseFragment {
    /**
     * open() stores the data under the literal "slave", which must match this key.
     */
    public static final String SLAVE_KEY = "slave";
    @BindView(id = R.id.pdf_root)
    private LinearLayout mLlRoot;
    private String url;
    private String fileName;
    private SlaveData slaveData;
    /**
     * pdf 预览控件
     */
    @BindView(id = R.id.pdfView)
    private PDFView mPDFView;

    public static void open(Activity mActivity, SlaveData data) {
        Map<String, Object> params = new HashMap<>();
        params.put("slave", data);
        LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.PDF_PREVIEW);
    }

    @Override
    protected void readIntentExtras() {
        // When the extra is missing, url stays null and neither showPdf nor downloadPdf does
        // anything.
        slaveData = getActivityIntent().getParcelableExtra(SLAVE_KEY);
        if (slaveData != null) {
            fileName = slaveData.getName();
            url = slaveData.getSource();
        }
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pdf_preview;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        if (slaveData != null) {
            // The download icon is added only for attachments that allow downloading.
            if (slaveData.isDownload()) {
                getTitleBuilder().setRightIcon(R.mipmap.img_preview_download);

                AppContext context = AppContext.getInstance();
                Resources resources = context.getResources();

                int v = resources.getDimensionPixelOffset(R.dimen.space_26px);
                int h = resources.getDimensionPixelOffset(R.dimen.space_24px);

                ImageView imageView = (ImageView) getTitleBuilder().getRightIcon();
                // The width is the icon size plus padding on both sides; for example, if
                // space_36px resolves to 36 px and space_24px to 24 px, the width is 36 + 48 = 84
                // px.
                imageView.getLayoutParams().width = resources.getDimensionPixelOffset(R.dimen.space_36px) + (h + h);
                imageView.setPadding(h, v, h, v);

            }
        }
        //等根布局完成后再去展示
        mLlRoot.post(new Runnable() {
            @Override
            public void run() {
                showPdf();
            }
        });

    }

    private void showPdf() {
        if (!TextUtils.isEmpty(url)) {

            final String cacheDir = String.valueOf(AppContext.getInstance().getCacheDir());
            // Naming the file by the URL hash plus the name lets a later open of the same URL and
            // name find the cached copy.
            final String path = cacheDir + File.separator + FileDownloadUtils.md5(url) + "_" + fileName;
            // A file name that resolves outside the cache directory makes the preview return
            // silently.
            if (!isInsideDir(cacheDir, path)) {
                return;
            }

            File pdfFile = new File(path);


            // A cached file for the same URL and name is opened without downloading.
            if (pdfFile.exists()) {
                // 已缓存的文件直接预览
                mPDFView.a(pdfFile)
                        .a(true).d(false).a();
            } else {
                FileDownloader.getImpl()
                        .create(url)
                        .setPath(path)

                        .addHeader("Cookie", "token=" + UserManager.getToken())
                        .addHeader("User-Agent", Utils.getUserAgent(""))
                        .setCallbackProgressTimes(1000)
                        .setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Opens the same path that was just written, as the cached branch does.
                        mPDFView.a(new File(path))
                                .a(true)
                                .d(false)
                                .a();
                    }
                })
                        .start();//开启下载
            }

        }

    }

    @Override
    public void onViewClicked(View v) {
        // Only a click on the title bar's right icon starts a download, and the base handler runs
        // for every click.
        if (v.getId() == getTitleBuilder().getRightIcon().getId()) {
            //右边的点击事件
            downloadPdf();
        }
        super.onViewClicked(v);
    }
    private void downloadPdf() {
        if (!TextUtils.isEmpty(url)) {

            final String downloadDir = String.valueOf(FileDownloadUtils.getDefaultSaveRootPath());
            // The name is made unique before the directory check, so repeated downloads do not
            // reuse one path.
            final String path = DownloadUtils.makeUniqueFileName(downloadDir + File.separator + fileName);
            if (!isInsideDir(downloadDir, path)) {
                // Unlike the preview, a path outside the directory shows a failure toast.
                ToastUtils.show(activity, "下载失败，请重试！");
                return;
            }

            FileDownloader.getImpl()
                    .create(url)
                    .setPath(path)
                    .addHeader("Cookie", "token=" + UserManager.getToken())
                    .addHeader("User-Agent", Utils.getUserAgent(""))
                    .setCallbackProgressTimes(1000)
                    .setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
                @Override
                protected void completed(BaseDownloadTask task) {
                    super.completed(task);
                    ToastUtils.show(activity, "已成功下载到：" + path);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    super.error(task, e);
                    ToastUtils.show(activity, "下载失败，请重试！");
                }
            })
                    .start();//开启下载
        }
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Both paths are made canonical first, so ".." segments are resolved; the added
            // separator stops a sibling from passing, so "/data/cache2/x" fails against base
            // "/data/cache". Any IOException counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
