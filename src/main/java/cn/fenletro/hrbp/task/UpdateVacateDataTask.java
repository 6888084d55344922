/*
 * Keeps a cached copy of the leave (vacate) rendering data from /adapp_vacate_render and applies
 * it to AppContext as a VacateRender. run asks isUpdateNeeded first and requests the data only
 * when the versions are missing or differ, or when the cached file is absent. On a code-0
 * response, parseResponse writes the "data" object to the cache and copies the remote version into
 * the local one. It then builds the VacateRender. clearCache removes the file and both version
 * entries, so the next run downloads again.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.common.DataManage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

public class UpdateVacateDataTask extends LsBaseUpdateCacheDataTask {
    // 配置信息
    public static final String FILE_NAME = "vacate_data.json";
    /**
     * The remote version is not written here. parseResponse copies it to the local version once the
     * download succeeds.
     */
    public static final String PREF_NAME = "vacate_data";
    /**
     * The version last applied from a successful download; it is compared with KEY_REMOTE_VERSION
     * in isUpdateNeeded.
     */
    public static final String KEY_LOCAL_VERSION = "local_version";
    public static final String KEY_REMOTE_VERSION = "remote_version";

    private static UpdateVacateDataTask instance;

    public static UpdateVacateDataTask getInstance() {
        if (null == instance) {
            instance = new UpdateVacateDataTask();
        }
        return instance;
    }

    @Override
    protected void parseResponse() {
        try {
            // A JSONException from a malformed body or a missing "code" or "data" is caught and
            // printed, leaving the cache and versions untouched.
            JSONObject object = new JSONObject(getData());

            // A non-zero code is ignored, so the versions still differ and a later run retries.
            if (object.getInt("code") == 0) {
                // 更新数据
                JSONObject data = object.getJSONObject("data");

                // 保存
                cache.put(FILE_NAME, data);
                // The versions are matched only after cache.put, so an interrupted update still
                // looks outdated on the next check.
                PreferenceHelper.a(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION, PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION));

                // 应用
                VacateRender vacateRender = new VacateRender();
                vacateRender.setDataFromJson(data);
                // The freshly parsed render replaces the one held by AppContext, so the new data
                // is used without reading the cached file again.
                AppContext.getInstance().setVacateRender(vacateRender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUpdateFinished() {
    }

    @Override
    protected boolean shouldRunPostUpdate() {
        return true;
    }

    @Override
    public void run() {
        // 查询更新要求
        if (isUpdateNeeded()) {
            // 加载数据
            DataManage.request("/adapp_vacate_render", true, null, null, this);
        }
    }

    /**
     * 是否需要更新
     */
    private boolean isUpdateNeeded() {
        // Starts as true, so either version being flagged by StringUtils.a or a missing cached
        // file both lead to a download.
        boolean result = true;

        // 本地版本或者服务器版本为空，则下载
        if (StringUtils.a(PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION)) ||
                StringUtils.a(PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION))) {
            return result;
        }

        // 本地不存在则下载
        File file = cache.getFile(FILE_NAME);
        if (file != null && file.exists()) {
            // With the file present the check comes down to the version strings: "7" against "7"
            // skips the download, and "7" against "8" runs it.
            result = !PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION).equalsIgnoreCase(
                    PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION));
        }

        return result;
    }

    public void clearCache() {
        // The file is deleted only if getFile returns one that exists.
        if (null != cache.getFile(FILE_NAME) && cache.getFile(FILE_NAME).exists()) {
            cache.getFile(FILE_NAME).delete();
        }
        // Clearing both versions alone is enough to force a download on the next run, even if the
        // file delete did nothing.
        PreferenceHelper.d(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION);
        PreferenceHelper.d(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION);
    }
}
