/*
 * Requests the employee list from /app2_employee_list and hands the parsed ContactList to a
 * listener. run() issues the request with this task as the callback, and the response is parsed in
 * an executor job. When parsing throws HttpResponseResultException, the error is printed, its
 * message goes to Logger.b, and the listener's onFailure is called.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.common.DataManage;

import com.orhanobut.logger.Logger;

public class UpdateUsersTask extends LsBaseUpdateCacheDataTask {

	private static UpdateUsersTask instance;
	/**
	 * Holds one listener at a time; while it is null, a parsed list is not passed anywhere.
	 */
	private UsersTaskListener listener;

	public static UpdateUsersTask getInstance() {
		if (instance == null) {
			instance = new UpdateUsersTask();
		}
		return instance;
	}

	public void setListener(UsersTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void parseResponse() {
		try {
			ContactList users = Parser.parseObject(new ContactList(),getData());
			if (listener != null) {
				listener.onUsersLoaded(users);
			}
		} catch (HttpResponseResultException e) {
			e.printStackTrace();
			Logger.b("update groups error: " + e.getErrorMsg());
			if (listener != null) {
				listener.onFailure();
			}
		}
	}

	@Override
	protected void onUpdateFinished() {
	}

	@Override
	protected boolean shouldRunPostUpdate() {
		return true;
	}

	public interface UsersTaskListener {
		void onUsersLoaded(ContactList users);

		void onFailure();
	}

	@Override
	public void run() {
		// The reply comes back through onNext, which schedules parseResponse.
		DataManage.request("/app2_employee_list", true, null, null, this);
	}
}
