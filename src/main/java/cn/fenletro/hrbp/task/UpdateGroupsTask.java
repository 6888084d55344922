/*
 * Requests the group list from /im_my_group and hands the parsed GroupList to a listener. run()
 * issues the request with this task as the callback, and the response is parsed in an executor
 * job. When parsing throws HttpResponseResultException, the error is printed, its message goes to
 * Logger.b, and the listener's onFailure is called.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.common.DataManage;

import com.orhanobut.logger.Logger;

public class UpdateGroupsTask extends LsBaseUpdateCacheDataTask {

	private static UpdateGroupsTask instance;
	/**
	 * Holds a single listener; setListener replaces the previous one. While it is null, results
	 * are parsed and then dropped.
	 */
	private GroupsTaskListener listener;

	public static UpdateGroupsTask getInstance() {
		if (instance == null) {
			instance = new UpdateGroupsTask();
		}
		return instance;
	}

	public void setListener(GroupsTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void parseResponse() {
		try {
			GroupList groups = Parser.parseObject(new GroupList(), getData());
			if (listener != null) {
				listener.onGroupsLoaded(groups);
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

	public interface GroupsTaskListener {
		void onGroupsLoaded(GroupList groups);

		void onFailure();
	}

	@Override
	public void run() {
		// This task is the callback, so the response comes back through onNext and parseResponse.
		DataManage.request("/im_my_group", true, null, null, this);
	}
}
