package cn.fenletro.hrbp.client;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.utils.ToastUtils;

import com.orhanobut.logger.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * Base callback with no-op defaults; subclasses override what they need. Callbacks use one of
 * two families of names: onNext/onError/onCompleted and onSuccess/onFailure/onFinish (each called
 * from the first family's method).
 */
public abstract class RequestCallBack{
	public static final int STATUS_CANCELLED = -2;
	public static final int STATUS_ERROR = 2;

	/**
	 * 记录错误信息
	 */
	public void logError(String msg){
		// Messages that are null, such as from exceptions created without one, are skipped.
		if(msg != null){
			Logger.b(msg);
		}
	}

	/**
	 * 请求失败时调用,网络超时或无法连接时提示用户
	 */
	public void onError(Throwable e){
		if(e instanceof SocketTimeoutException){
			ToastUtils.show(AppContext.getInstance(), "网络不给力，请稍后重试!");
		}else if(e instanceof ConnectException){
			ToastUtils.show(AppContext.getInstance(), "网络不给力，请稍后重试!");
		}
		// Every error type is logged, not only the ones that show a toast.
		logError(e.getMessage());
		onFailure(e.getMessage());
	}

	/**
	 * 请求结束时调用
	 */
	public void onCompleted(){
		onFinish();
	}


	/**
	 * 状态正常时
	 * 
	 * @param response
	 */
	public void onNext(String response){
		onSuccess(response);
	}

	public void onSuccess(String response){
	}

	public void onFailure(String msg){
	}

	public void onFinish(){
	}

	/**
	 * 接收JSON数据
	 * 
	 * @param response
	 */
	public void onNextJson(JSONObject response){
	}

}
