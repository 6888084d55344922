/*
 * Handles a response whose data object carries user_version and passes that value to
 * PreferenceHelper.a under the remote_version key of user_data, the same name and key
 * UpdateUserProfileTask reads. After parsing, it starts that profile task. Its own run() starts
 * the profile task directly instead of making a request.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.AppContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class UpdateCommonUnitedTask extends LsBaseUpdateCacheDataTask {

	private static UpdateCommonUnitedTask instance;

	public UpdateCommonUnitedTask() {
		super();
	}

	public static UpdateCommonUnitedTask getInstance() {
		if (instance == null) {
			instance = new UpdateCommonUnitedTask();
		}
		return instance;
	}

	@Override
	protected void parseResponse() {
		try {
			JSONObject json = new JSONObject(getData());
			// When code is not 0 nothing is passed on, yet onUpdateFinished still runs because
			// shouldRunPostUpdate always returns true.
			if (json.getInt("code") == 0) {

				JSONObject data = json.getJSONObject("data");
				// save remote user profile version to pref
				PreferenceHelper.a(AppContext.getInstance(), "user_data", "remote_version", data.getString("user_version"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onUpdateFinished() {
		UpdateUserProfileTask.getInstance().startUpdate();
	}

	@Override
	protected boolean shouldRunPostUpdate() {
		return true;
	}

	@Override
	public void run() {
		UpdateUserProfileTask.getInstance().startUpdate();
	}

	public void refreshProfile() {
		// Deletes the profile task's cached file, so that task's next needsUpdate check finds no
		// file and returns true; no fetch is started here.
		UpdateUserProfileTask.getInstance().clearCache();
	}
}
