/*
 * Checks a server endpoint for a newer app version, shows UpdateDialog, downloads the APK with
 * FileDownloader and hands the finished file to the install chain; it also offers a server-driven
 * cache flush. getInstance returns one shared object, so activity, updateDialog and
 * updateConfirmed are shared by every caller. prepareDialog must run before any dialog or download
 * step, because it sets activity and calls FileDownloader.setup. checkUpdate, showUpdateDialog and
 * showTestUpdateDialog call it themselves; checkVersion does not, and downloadLatestApk relies on
 * an earlier call. Control flows from a check, to the dialog, to onUpdate, downloadLatestApk,
 * startDownload, the completed callback and installApk, each hop inside an async RequestCallBack
 * or listener.
 */
package cn.fenletro.hrbp.utils;

import android.content.ActivityNotFoundException;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.URLs;
import cn.fenletro.hrbp.feature.dialog.UpdateDialog;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.orhanobut.logger.Logger;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.SupportActivity;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 下载工具类
 */

@SuppressWarnings("unused")
public class DownloadUtils {
    /**
     * Created lazily by getInstance and package-private, so other classes in this package can also
     * read or replace it directly.
     */
    static DownloadUtils instance;

    /**
     * Store and key names that startDownload passes to PreferenceHelper.a together with the new
     * download id; installApk passes 0 under the same names once the install call returns.
     */
    public final static String DOWNLOAD_CACHE_NAME = "download_cache";
    public final static String DOWNLOAD_ID_KEY = "download_cache_id";

    /**
     * Holds the same string as DOWNLOAD_ID_KEY, so both constants name one and the same key.
     */
    public final static String CACHE_ID_KEY = "download_cache_id";

    /**
     * Every version's APK uses this one file name, kept apart by a per-version folder; see
     * downloadLatestApk.
     */
    public final static String APK_FILE_NAME = "hrbp.apk";

    /**
     * Used by checkVersion: newVersion is true when the server's "c" exceeds SystemTool.h of the
     * app context, and data is the raw response object, which the caller can hand to
     * showUpdateDialog.
     */
    public interface OnUpdateClickListener {
        void onVersionChecked(boolean newVersion, JSONObject data);
    }

    private SupportActivity activity;
    private UpdateDialog updateDialog;

    /**
     * The first null check is unsynchronized; createInstance checks again inside a synchronized
     * static method, so two threads reaching it one after the other still build only one object.
     */
    public static final DownloadUtils getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new DownloadUtils();
        }
    }

    /**
     * Set once the user accepts the mobile-network tip and never reset, so later downloads from
     * this shared instance skip the tip.
     */
    private boolean updateConfirmed;

    public void prepareDialog() {
        // The object from KJActivityStack.a().c() is cast to SupportActivity; the dialog calls
        // need its support fragment manager, so any other Activity type here throws
        // ClassCastException.
        activity = (SupportActivity) KJActivityStack.a().c();
        FileDownloader.setup(activity);

        // The dialog is built once and reused by every later check, so a visible dialog from an
        // earlier call is still what isVisible reports.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog();
        }
    }

    public void clearCache() {
        // On response code 0, the int from StringUtils.a(data) is compared with the value
        // PreferenceHelper.b returns for login_cache/cache_code (default 0). Only a difference
        // reaches FileUtils.a on the cache directory: previous 3 and new 4 reach it, 3 and 3
        // don't. JSON errors are only printed.
        DataManage.request("/cache_clear", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    if (response.getCode() == 0) {
                        int code = StringUtils.a(response.getData());
                        int preCode = PreferenceHelper.b(AppContext.getInstance(), "login_cache", "cache_code", 0);
                        // The new code is handed to PreferenceHelper.a before the comparison, so
                        // this happens whichever branch runs.
                        PreferenceHelper.a(AppContext.getInstance(), "login_cache", "cache_code", code);
                        if (code != preCode) {
                            FileUtils.a(AppContext.getInstance().getCacheDir().getAbsoluteFile());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    public void checkUpdate() {
        prepareDialog();
        // A dialog appears only when the server version "c" is above SystemTool.h(activity), and
        // either "t" equals 1 (forced) or "c" is above the update_version value (default 0).
        // Example: local 100500, server 100600, update_version 100600, t 0 gives no dialog; the
        // same with t 1 gives a dialog.
        DataManage.request("/app_platform_version_check", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    if (response.getCode() == 0) {
                        JSONObject data = (JSONObject) response.getData();
                        final int version = data.optInt("c");
                        boolean isForced = data.optInt("t") == 1;
                        String url = data.optString("b");
                        String message = data.optString("d");
                        int baseCode = SystemTool.h(activity);
                        int updateVerison = PreferenceHelper.b(AppContext.getInstance(), "login_cache", "update_version", 0);
                        if (baseCode < version && (isForced || updateVerison < version)) {
                            // When the local code is above 100402, the server's "b" is prefixed
                            // with URLs.getApiBase(); otherwise it is used as sent.
                            if (baseCode > 100402) {
                                url = URLs.getApiBase() + url;
                            }

                            // Skips when the dialog is already showing, so repeated checks never
                            // stack a second copy.
                            if (updateDialog != null && !updateDialog.isVisible()) {
                                updateDialog.showUpdate(activity.getSupportFragmentManager(), isForced, url, message, new UpdateDialog.OnUpdateClickListener() {

                                    @Override
                                    public void onUpdate() {
                                        downloadLatestApk();
                                    }

                                    @Override
                                    public void onIgnore() {
                                        // Hands this version to PreferenceHelper.a under the same
                                        // login_cache/update_version names that the check above
                                        // reads, then dismisses the dialog.
                                        PreferenceHelper.a(AppContext.getInstance(), "login_cache", "update_version", version);
                                        updateDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    public void checkVersion(final OnUpdateClickListener listener) {
        // Uses the same endpoint as checkUpdate, but with no dialog, no prepareDialog and no
        // forced or ignored logic. It only compares "c" with the local code. A non-zero response
        // code, a JSON error or a request error never calls the listener.
        DataManage.request("/app_platform_version_check", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    if (response.getCode() == 0) {
                        JSONObject data = (JSONObject) response.getData();
                        int version = data.optInt("c");
                        int baseCode = SystemTool.h(AppContext.getInstance());

                        if (listener != null) {
                            listener.onVersionChecked(baseCode < version, data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }

    public void showUpdateDialog(JSONObject data) {
        // Shows the dialog unconditionally, ignoring update_version, for a response object such as
        // the one checkVersion passes to its listener. Null data does nothing.
        if (data != null) {
            prepareDialog();
            final int version = data.optInt("c");
            boolean isForced = data.optInt("t") == 1;
            String url = data.optString("b");
            String message = data.optString("d");
            int baseCode = SystemTool.h(activity);

            if (baseCode > 100402) {
                url = URLs.getApiBase() + url;
            }

            // Unlike checkUpdate, a visible dialog is dismissed and shown again with the new
            // arguments rather than skipped.
            if (updateDialog != null && updateDialog.isVisible()) {
                updateDialog.dismiss();
            }
            updateDialog.showUpdate(activity.getSupportFragmentManager(), isForced, url, message, new UpdateDialog.OnUpdateClickListener() {

                @Override
                public void onUpdate() {
                    downloadLatestApk();
                }

                @Override
                public void onIgnore() {
                    PreferenceHelper.a(AppContext.getInstance(), "login_cache", "update_version", version);
                    updateDialog.dismiss();
                }
            });
        }
    }

    public void downloadLatestApk() {
        // Sends the channel meta-data value as "num" and gets back "version" and "url". The file
        // path is FileDownloader's default root, then the version, then hrbp.apk, so each version
        // gets its own folder. On a mobile network the first download waits for the tip's confirm
        // button. Confirming sets updateConfirmed, so later calls start at once.
        final String channel = Utils.getMetaValue(activity, "BaiduMobAd_CHANNEL");
        Map<String, Object> params = new HashMap<>();
        params.put("num", channel);
        DataManage.request("/app_platform_version_info", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String result) {
                super.onNext(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    if (response.getCode() == 0) {
                        JSONObject data = (JSONObject) response.getData();
                        String version = data.optString("version");
                        final String url = data.optString("url");
                        final String dir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + version + File.separator + APK_FILE_NAME;

                        // With no dialog nothing is downloaded, because the tip and progress both
                        // go through it.
                        if (updateDialog == null) {
                            return;
                        }
                        if (!updateConfirmed && Utils.isMobileNetwork(activity)) {
                            updateDialog.showTip(null, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    updateConfirmed = true;
                                    startDownload(url, dir);
                                }
                            });
                        } else {
                            startDownload(url, dir);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String error) {
                super.logError(error);
            }
        });
    }


    /**
     * An empty or null url does nothing. Otherwise the task writes to path, asks FileDownloader
     * for at most 1000 progress callbacks and speed updates no closer than 400 ms, and starts at
     * once. The returned id is then handed to PreferenceHelper.a.
     */
    private void startDownload(String url, String path) {
        if (!TextUtils.isEmpty(url)) {
            int downloadId = FileDownloader.getImpl().create(url).setPath(path)
                    .setCallbackProgressTimes(1000).setMinIntervalUpdateSpeed(400).setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.pending(task, soFarBytes, totalBytes);
                            Logger.a("Download apk status: pending");

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            if (updateDialog != null) {
                                // Percent is computed in float, so large byte counts can't
                                // overflow int multiplication: 512 of 2048 bytes gives 25. A
                                // totalBytes of 0 makes NaN or infinity, which cast to 0 or
                                // Integer.MAX_VALUE.
                                updateDialog.updateProgress((int) (soFarBytes * 100.0f / totalBytes));
                            }
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            Logger.a("Download apk status: pending");
                            // The saved file's path goes to installApk, which starts the install
                            // and switches the dialog.
                            installApk(task.getTargetFilePath());
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                            Logger.a("Download apk status: pending");

                        }

                        @Override
                        protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {
                            super.retry(task, e, soFarBytes, totalBytes);
                            Logger.a("Download apk status: pending" + e.toString());

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            Logger.a("Download apk status: error" + e.toString());
                            // Only a toast on the stored activity; the dialog is not touched here.
                            ToastUtils.show(activity, "下载失败，请重试！");

                        }

                    }).start();

            PreferenceHelper.a(AppContext.getInstance(), DOWNLOAD_CACHE_NAME, DOWNLOAD_ID_KEY, downloadId);
        }
    }

    private void installApk(String filename) {
        // A missing file returns silently. Otherwise the file goes through
        // AndPermission.a(activity).b().a(file).g(), then 0 goes to PreferenceHelper.a under the
        // download id key and the dialog switches to showOperation. An ActivityNotFoundException
        // from the chain is only printed and skips both later steps.
        final File file = new File(filename);
        if (!file.exists()) {
            return;
        }
        try {
            AndPermission.a(activity).b().a(file).g();
            PreferenceHelper.a(AppContext.getInstance(), DOWNLOAD_CACHE_NAME, DOWNLOAD_ID_KEY, 0);
            if (updateDialog != null) {
                updateDialog.showOperation();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showTestUpdateDialog() {
        // Shows a forced dialog with fixed text. Update downloads a fixed APK URL into a "v1.2"
        // folder through startDownload, bypassing the version-info request and the mobile-network
        // tip. Ignore does nothing.
        prepareDialog();
        updateDialog.showUpdate(activity.getSupportFragmentManager(), true, "http:www.baidu.com", "test", new UpdateDialog.OnUpdateClickListener() {

            @Override
            public void onUpdate() {
                String dir = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "v1.2" + File.separator + APK_FILE_NAME;
                startDownload("http://dev.avatar.service.example/201803/c4e38eb28cf910db0de45c2ff6d39eff.apk", dir);
            }

            @Override
            public void onIgnore() {
            }
        });
    }

    public static String makeUniqueFileName(String filename) {
        // Returns filename unchanged when nothing exists there. Otherwise it tries counters 1, 2,
        // … until a free name is found. The number goes before the last dot when that dot lies
        // after the first character of the final path segment; otherwise it is appended. So
        // "/d/a.apk" becomes "/d/a(1).apk", while "/d/.cfg" becomes "/d/.cfg(1)" and "/d/readme"
        // becomes "/d/readme(1)".
        StringBuffer stringBuffer = new StringBuffer(filename);
        int count = 0;
        while (new File(stringBuffer.toString()).exists()) {
            // Rebuilt from the original each pass, so the second try is "a(2).apk", not
            // "a(1)(2).apk".
            stringBuffer = new StringBuffer(filename);
            int i = stringBuffer.lastIndexOf(".");
            count++;
            if (i > stringBuffer.lastIndexOf(File.separator) + 1) {
                stringBuffer.insert(i, "(" + count + ")");
            } else {
                stringBuffer.append("(" + count + ")");
            }
        }
        return stringBuffer.toString();
    }
}
