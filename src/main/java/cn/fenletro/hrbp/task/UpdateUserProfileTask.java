/*
 * Keeps a cached copy of the user profile tied to a version string under user_data, whose
 * remote_version entry UpdateCommonUnitedTask sets. When needsUpdate returns true, run() calls
 * UserManager.fetchTokenInfo with this task as the callback. For a response with code 0,
 * parseResponse puts the data object into the cache as user_profile and passes the remote version
 * to PreferenceHelper.a under local_version. It then sets a MainInfo built from that data on the
 * app context. clearCache removes the file and both version keys.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.userinfo.MainInfo;
import cn.fenletro.hrbp.common.UserManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;

public class UpdateUserProfileTask extends LsBaseUpdateCacheDataTask {

	public static final String PROFILE_FILE = "user_profile";
	public static final String PREF_NAME = "user_data";
	public static final String LOCAL_VERSION_KEY = "local_version";
	public static final String REMOTE_VERSION_KEY = "remote_version";

	private static UpdateUserProfileTask instance;

	public UpdateUserProfileTask() {
		super();
	}

	public static UpdateUserProfileTask getInstance() {
		if (instance == null) {
			instance = new UpdateUserProfileTask();
		}
		return instance;
	}

	@Override
	protected void parseResponse() {
		try {
			JSONObject json = new JSONObject(getData());
			// When code is not 0, the cached file, the version keys and the app's MainInfo stay as
			// they were.
			if (json.getInt("code") == 0) {

				JSONObject data = json.getJSONObject("data");
				// Putting the data before copying the version keeps local_version from pointing
				// past what has been cached.
				cache.put(PROFILE_FILE, data);

				PreferenceHelper.a(
						AppContext.getInstance(),
						PREF_NAME,
						LOCAL_VERSION_KEY,
						PreferenceHelper.c(AppContext.getInstance(), PREF_NAME,
								REMOTE_VERSION_KEY));

				// set main info
				MainInfo mainInfo = new MainInfo();
				mainInfo.setDataFromJson(data);
				AppContext.getInstance().setMainInfo(mainInfo);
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
			// The request goes through UserManager rather than DataManage, but this task is still
			// the callback, so the reply reaches parseResponse.
			UserManager.fetchTokenInfo(this);
		}
	}

	/**
	 * If the local or remote version is empty, or the cache file is missing,
	 * return true, else compare the local version with the remote version
	 * number. If they do not match then update cache data.
	 */
	private boolean needsUpdate() {
		if (StringUtils.a(PreferenceHelper.c(AppContext.getInstance(),
				PREF_NAME, LOCAL_VERSION_KEY))) {
			return true;
		} else if (StringUtils.a(PreferenceHelper.c(AppContext.getInstance(),
				PREF_NAME, REMOTE_VERSION_KEY))) {
			return true;
		} else {
			// Only reached when both StringUtils.a checks return false. With no cached file it
			// returns true whatever the versions say; otherwise, for example, local "7" and remote
			// "8" return true, and "abc" with "ABC" returns false.
			File f = cache.getFile(PROFILE_FILE);
			if (f != null && f.exists()) {
				return !PreferenceHelper.c(AppContext.getInstance(), PREF_NAME,
						LOCAL_VERSION_KEY).equalsIgnoreCase(
						PreferenceHelper.c(AppContext.getInstance(), PREF_NAME,
								REMOTE_VERSION_KEY));
			} else {
				return true;
			}
		}
	}

	public void clearCache() {
		// delete cache.
		if (cache.getFile(PROFILE_FILE) != null && cache.getFile(PROFILE_FILE).exists()) {
			// The deletion result is ignored; if the file stays, a later check can still find it.
			cache.getFile(PROFILE_FILE).delete();
		}
		PreferenceHelper.d(AppContext.getInstance(), PREF_NAME,
				LOCAL_VERSION_KEY);
		PreferenceHelper.d(AppContext.getInstance(), PREF_NAME,
				REMOTE_VERSION_KEY);
	}
}
