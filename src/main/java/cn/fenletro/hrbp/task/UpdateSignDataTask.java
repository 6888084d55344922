/*
 * Keeps a cached copy of card info tied to a version string stored under sign_data. run() requests
 * /adapp_get_cardinfo only when needsUpdate returns true. For a response with code 0,
 * parseResponse puts the data object into the cache as sign_data.json and passes the
 * remote_version value to PreferenceHelper.a under local_version. It then sets a SignInfo built
 * from that data on the app context. clearCache deletes the file and calls PreferenceHelper.d for
 * both version keys, so the next run fetches again. No code here supplies remote_version.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.common.DataManage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

public class UpdateSignDataTask extends LsBaseUpdateCacheDataTask {

	public static final String SIGN_DATA_FILE = "sign_data.json";
	public static final String SIGN_DATA_PREF = "sign_data";
	public static final String LOCAL_VERSION_KEY = "local_version";
	public static final String REMOTE_VERSION_KEY = "remote_version";

	private static UpdateSignDataTask instance;

	public UpdateSignDataTask() {
		super();
	}

	public static UpdateSignDataTask getInstance() {
		if (instance == null) {
			instance = new UpdateSignDataTask();
		}
		return instance;
	}

	@Override
	protected void parseResponse() {
		try {

			JSONObject json = new JSONObject(getData());

			// When code is not 0, the cache, the version keys and the app's SignInfo are all left
			// unchanged.
			if (json.getInt("code") == 0) {
				// Save to cache.
				JSONObject data = json.getJSONObject("data");
				// The cache is filled before the local version is copied, so local_version is only
				// moved forward after the data has been put.
				cache.put(SIGN_DATA_FILE, data);

				// update local version number.
				PreferenceHelper.a(
						AppContext.getInstance(),
						SIGN_DATA_PREF,
						LOCAL_VERSION_KEY,
						PreferenceHelper.c(AppContext.getInstance(),
								SIGN_DATA_PREF, REMOTE_VERSION_KEY));

				// SignInfo is built from the same data object that was cached.
				SignInfo signInfo = new SignInfo();
				signInfo.setDataFromJson(data);
				AppContext.getInstance().setSignInfo(signInfo);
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
		if (needsUpdate()) {
			// This task is the callback, so a response leads to parseResponse through onNext.
			DataManage.request("/adapp_get_cardinfo", true, null, null, this);
		}
	}

	/**
	 * If the local or remote version is empty, or the cache file is missing,
	 * return true, else compare the local version with the remote version
	 * number. If they do not match then update cache data.
	 */
	private boolean needsUpdate() {
		if (StringUtils.a(PreferenceHelper.c(AppContext.getInstance(),
				SIGN_DATA_PREF, LOCAL_VERSION_KEY))) {
			return true;
		} else if (StringUtils.a(PreferenceHelper.c(AppContext.getInstance(),
				SIGN_DATA_PREF, REMOTE_VERSION_KEY))) {
			return true;
		} else {
			// Reached only when neither StringUtils.a check returns true. A missing file forces a
			// fetch even when the versions match. Otherwise the two strings are compared ignoring
			// case: local "V3" with remote "v3" means no fetch, and "3" with "4" means a fetch.
			File f = cache.getFile(SIGN_DATA_FILE);
			if (f != null && f.exists()) {
				return !PreferenceHelper.c(AppContext.getInstance(),
						SIGN_DATA_PREF, LOCAL_VERSION_KEY).equalsIgnoreCase(
						PreferenceHelper.c(AppContext.getInstance(),
								SIGN_DATA_PREF, REMOTE_VERSION_KEY));
			} else {
				return true;
			}
		}
	}

	public void clearCache() {
		// delete cache.
		if (cache.getFile(SIGN_DATA_FILE) != null
				&& cache.getFile(SIGN_DATA_FILE).exists()) {
			// getFile is called again here, and the result of delete is not checked.
			cache.getFile(SIGN_DATA_FILE).delete();
		}
		PreferenceHelper.d(AppContext.getInstance(), SIGN_DATA_PREF,
				LOCAL_VERSION_KEY);
		PreferenceHelper.d(AppContext.getInstance(), SIGN_DATA_PREF,
				REMOTE_VERSION_KEY);
	}
}
