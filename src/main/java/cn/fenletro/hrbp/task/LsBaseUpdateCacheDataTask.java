/*
 * Base for tasks that fetch data and handle the response as a job on the app executor. startUpdate
 * submits the subclass's run(); when onNext gets a response, the text is kept for getData, and a
 * job calls parseResponse and then onUpdateFinished when shouldRunPostUpdate returns true.
 * super.onNext is called right after the job is submitted, without waiting for parsing.
 */
package cn.fenletro.hrbp.task;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.utils.LsCache;

public abstract class LsBaseUpdateCacheDataTask extends RequestCallBack
		implements Runnable {

	private String data;
	protected LsCache cache;

	public LsBaseUpdateCacheDataTask() {
		super();
		cache = LsCache.get(AppContext.getInstance());
	}

	protected abstract void parseResponse();

	protected String getData() {
		return data;
	};

	protected abstract void onUpdateFinished();
	
	protected abstract boolean shouldRunPostUpdate();

	@Override
	public void onNext(String responseData) {
		// Stored before the job is submitted, so parseResponse can read it through getData.
		data = responseData;
		AppContext.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				parseResponse();
				if(shouldRunPostUpdate()){
					onUpdateFinished();
				}
			}
		});
		super.onNext(responseData);
	}

	public void startUpdate() {
		AppContext.getInstance().getExecutor().execute(this);
	}

	@Override
	public void logError(String message) {
		super.logError(message);
	}
}
