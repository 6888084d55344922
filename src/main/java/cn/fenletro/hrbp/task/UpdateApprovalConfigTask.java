/*
 * Fetches the approval configuration from /personal_approval_config only when the version check
 * says so. On a success response it writes the "data" object to the cache under FILE_NAME and
 * copies the remote version into the local-version entry. It then installs a parsed ApprovalConfig
 * on AppContext. run makes the request with this task as the callback, and parseResponse works on
 * the body returned by getData(). clearCache deletes the cached file and both version entries so
 * the next run downloads again.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.ApprovalConfig;
import cn.fenletro.hrbp.common.DataManage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 更新审批配置
 */
public class UpdateApprovalConfigTask extends LsBaseUpdateCacheDataTask {
    // 配置信息
    public static final String FILE_NAME = "approval_config.json";
    /**
     * This class only reads and removes the remote-version entry; it never sets it.
     */
    public static final String PREF_NAME = "approval_config";
    public static final String KEY_LOCAL_VERSION = "local_version";
    public static final String KEY_REMOTE_VERSION = "remote_version";

    private static UpdateApprovalConfigTask instance;

    public UpdateApprovalConfigTask() {}

    public static UpdateApprovalConfigTask getInstance() {
        if (null == instance) {
            instance = new UpdateApprovalConfigTask();
        }
        return instance;
    }

    @Override
    protected void parseResponse() {
        try {
            // A malformed body throws JSONException, which is caught and printed; nothing is
            // cached and the versions stay unchanged.
            JSONObject object = new JSONObject(getData());

            // Only code 0 counts as success; any other code leaves the cache and versions as they
            // were, so the next run requests again.
            if (object.getInt("code") == 0) {
                // 更新数据
                JSONObject data = object.getJSONObject("data");

                // 保存
                cache.put(FILE_NAME, data);
                // The local version is set only after the file has been written, so a failure
                // before this point leaves the versions different and forces another download.
                PreferenceHelper.a(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION, PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION));

                // 应用
                ApprovalConfig tmpRender = new ApprovalConfig();
                tmpRender.setDataFromJson(data);
                AppContext.getInstance().setApprovalConfig(tmpRender);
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
            DataManage.request("/personal_approval_config", true, null, null, this);
        }
    }

    /**
     * 是否需要更新
     */
    private boolean isUpdateNeeded() {
        // If StringUtils.a flags either version, the result is true. If the cached file is
        // missing, result stays true. Only when the file exists does the answer depend on the
        // versions. For example, local "3" and remote "3" give false, while remote "4" gives true;
        // the comparison ignores case.
        boolean result = true;

        // 本地版本或者服务器版本为空，则下载
        if (StringUtils.a(PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION)) ||
                StringUtils.a(PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION))) {
            return result;
        }

        // 本地不存在则下载
        File file = cache.getFile(FILE_NAME);
        if (file != null && file.exists()) {
            result = !PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION).equalsIgnoreCase(
                    PreferenceHelper.c(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION));
        }

        return result;
    }

    public void clearCache() {
        // 文件数据
        if (null != cache.getFile(FILE_NAME) && cache.getFile(FILE_NAME).exists()) {
            cache.getFile(FILE_NAME).delete();
        }

        // 相关预置数据
        PreferenceHelper.d(AppContext.getInstance(), PREF_NAME, KEY_LOCAL_VERSION);
        PreferenceHelper.d(AppContext.getInstance(), PREF_NAME, KEY_REMOTE_VERSION);
    }
}
