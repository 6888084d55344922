/*
 * Shows one mail attachment's icon, name and size, then gets it ready to open. A local attachment
 * points straight at its path. A remote one is downloaded into the downloader's default folder,
 * with progress shown, and opened when the download completes. The single button opens a ready
 * file, or starts a download when none is ready or running. The file field is the shared state: it
 * is set only when a file is ready. Callbacks that land after the fragment is detached are
 * ignored.
 */
package cn.fenletro.hrbp.feature.mail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.common.URLs;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.FileProviderHelp;
import cn.fenletro.hrbp.utils.FileUtil;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 附件下载：显示附件的名称和大小，下载时显示进度，下载完成后用其他应用打开。
 * A local attachment (not uploaded yet) is opened from its path without downloading.
 */
public class SlaveDownloadFragment extends LsBaseFragment {
    public static final String SLAVE_KEY = "slave";

    @BindView(id = R.id.iv_icon)
    private ImageView mIvIcon;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_size)
    private TextView mTvSize;
    @BindView(id = R.id.pb_progress)
    private ProgressBar mPbProgress;
    @BindView(id = R.id.tv_progress)
    private TextView mTvProgress;
    @BindView(id = R.id.btn_open, click = true)
    private TextView mBtnOpen;

    private SlaveData slaveData;
    /**
     * The last download started. onViewClicked and onDestroyView check whether it is running.
     */
    private BaseDownloadTask downloadTask;
    /**
     * The file to open: the local attachment, or the downloaded one once the download completed.
     */
    private File file;

    public static void start(Activity activity, SlaveData data) {
        Map<String, Object> params = new HashMap<>();
        params.put(SLAVE_KEY, data);
        LsSimpleBackActivity.start(activity, params, SimpleBackPage.MAIL_SLAVE_DOWNLOAD);
    }

    @Override
    protected void readIntentExtras() {
        slaveData = getActivityIntent().getParcelableExtra(SLAVE_KEY);
        super.readIntentExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_slave_download;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setTitle("附件下载");
        // Without attachment data the button is hidden and nothing is downloaded, so later clicks
        // cannot reach startDownload with a null slaveData.
        if (slaveData == null) {
            mBtnOpen.setVisibility(View.GONE);
            return;
        }
        mIvIcon.setImageResource(FileUtil.getFileIconRes(slaveData.getName()));
        mTvName.setText(slaveData.getName());
        // Prefers the size text given with the attachment. Otherwise it formats the byte count, so
        // 1536 might show as "1.50 KB". With neither, the size stays empty.
        String size = slaveData.getSizeStr();
        if (TextUtils.isEmpty(size) && slaveData.getSize() > 0) {
            size = Formatter.formatFileSize(activity, slaveData.getSize());
        }
        mTvSize.setText(size);
        // The source of a local attachment is a file path. Otherwise it is a URL or a server path
        // that getDownloadUrl completes.
        if (slaveData.isLocal()) {
            file = new File(slaveData.getSource());
            showDownloaded();
        } else {
            startDownload();
        }
    }

    @Override
    public void onViewClicked(View v) {
        if (v.getId() == mBtnOpen.getId()) {
            // A ready file is opened. With no file, a new download starts only when none is
            // running, so repeated taps do not start parallel downloads.
            if (file != null) {
                openFile();
            } else if (downloadTask == null || !downloadTask.isRunning()) {
                startDownload();
            }
        }
        super.onViewClicked(v);
    }

    private void startDownload() {
        String url = getDownloadUrl(slaveData.getSource());
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(activity, "附件地址无效");
            return;
        }
        // The folder comes from the download library's default save root.
        File downloadDir = new File(FileDownloadUtils.getDefaultSaveRootPath());
        // Only the last part of the name is used, so a name such as "../x" stays in the folder.
        final File target = new File(downloadDir, new File(String.valueOf(slaveData.getName())).getName());
        // Canonical paths resolve "." and links. A name that still lands outside the folder, such
        // as "..", stops the download with a failure toast.
        if (!isInsideDir(downloadDir, target)) {
            ToastUtils.show(activity, "下载失败，请重试！");
            return;
        }
        mPbProgress.setVisibility(View.VISIBLE);
        mPbProgress.setProgress(0);
        mTvProgress.setVisibility(View.VISIBLE);
        mTvProgress.setText("正在下载…");
        mBtnOpen.setText("下载中");
        // The button stays disabled until completed or error turns it back on.
        mBtnOpen.setEnabled(false);
        downloadTask = FileDownloader.getImpl()
                .create(url)
                .setPath(target.getPath())
                .setForceReDownload(true)
                .addHeader("Cookie", "token=" + UserManager.getToken())
                .addHeader("User-Agent", Utils.getUserAgent(""))
                .setCallbackProgressTimes(100)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // The download can outlive the fragment, so views are touched only while
                        // it is added.
                        if (!isAdded()) {
                            return;
                        }
                        // Uses the server's total when it is known, otherwise the attachment's own
                        // size. With neither, the bytes so far are shown instead of a percentage.
                        long total = totalBytes > 0 ? totalBytes : slaveData.getSize();
                        if (total > 0) {
                            // The 100L keeps the product in long. For 30,000,000 bytes, times 100
                            // would pass int's limit. For example, 512,000 of 2,048,000 bytes
                            // gives 25%.
                            int percent = (int) (soFarBytes * 100L / total);
                            mPbProgress.setProgress(percent);
                            mTvProgress.setText("正在下载 " + percent + "%");
                        } else {
                            mTvProgress.setText("正在下载 " + Formatter.formatFileSize(activity, soFarBytes));
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        if (!isAdded()) {
                            return;
                        }
                        // Setting file is what lets the next button tap open the file instead of
                        // downloading again.
                        file = new File(task.getTargetFilePath());
                        showDownloaded();
                        openFile();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        if (!isAdded()) {
                            return;
                        }
                        // Hides the progress bar and turns the button back on as "重新下载", so a tap
                        // retries through onViewClicked.
                        mPbProgress.setVisibility(View.GONE);
                        mTvProgress.setText("下载失败");
                        mBtnOpen.setText("重新下载");
                        mBtnOpen.setEnabled(true);
                        ToastUtils.show(activity, "下载失败，请重试！");
                    }
                });
        downloadTask.start();
    }

    private void showDownloaded() {
        mPbProgress.setVisibility(View.VISIBLE);
        mPbProgress.setProgress(100);
        mTvProgress.setVisibility(View.VISIBLE);
        // The same finished look serves local and downloaded files. Only the progress text tells
        // them apart.
        mTvProgress.setText(slaveData.isLocal() ? "本地文件" : "下载完成");
        mBtnOpen.setText("用其他应用打开");
        mBtnOpen.setEnabled(true);
    }

    private void openFile() {
        // The file is checked before opening, since a local path or a finished download may be
        // gone by now.
        if (file == null || !file.exists()) {
            ToastUtils.show(activity, "文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent's data and MIME type are set for the file through FileProviderHelp.
        FileProviderHelp.setIntentDataAndType(activity, intent, getMimeType(file.getName()), file, false);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "没有可以打开该文件的应用");
        }
    }

    /**
     * A full URL is used as it is; a path from the server is put behind the API base.
     */
    private static String getDownloadUrl(String source) {
        // An empty source gives null, which startDownload reports as an invalid address.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            return source;
        }
        // Adds a slash only when the path lacks one. For example, "files/a.pdf" and "/files/a.pdf"
        // both become the API base plus "/files/a.pdf".
        return URLs.getApiBase() + (source.startsWith("/") ? "" : "/") + source;
    }

    private static String getMimeType(String name) {
        String type = null;
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(dot + 1).toLowerCase(Locale.US));
        }
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is added so that a sibling folder with a longer name, such as
            // "/dl/files2" next to "/dl/files", does not pass the prefix test.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // When a canonical path cannot be resolved, the file is treated as outside the folder.
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        // A running download is paused so its callbacks do not reach views that are gone.
        if (downloadTask != null && downloadTask.isRunning()) {
            downloadTask.pause();
        }
        super.onDestroyView();
    }
}
