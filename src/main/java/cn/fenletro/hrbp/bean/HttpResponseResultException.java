package cn.fenletro.hrbp.bean;

import android.app.Activity;
import android.os.Handler;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.utils.ToastUtils;

/**
 * 普通Http POST请求异常处理
 *
 */
public class HttpResponseResultException extends Exception {

    /**
     * 出现解析错误使用的错误代码
     */
    public static final int JSON_PARSE_ERROR_CODE = -1;

    /**
     * 出现解析错误使用的提示消息
     */
    public static final String JSON_PARSR_ERROR_MSG = "服务器返回数据错误";

    private int errorCode;
    private String errorMsg;

    public HttpResponseResultException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public HttpResponseResultException(Throwable throwable, int errorCode, String errorMsg) {
        super(errorMsg, throwable);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }

    public void showToast(final Activity context) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (errorCode > 0&&errorCode != 2) {
                    ToastUtils.show(context, errorMsg);
                } else if (errorCode == JSON_PARSE_ERROR_CODE) {
                    ToastUtils.show(context, JSON_PARSR_ERROR_MSG);
                }
            }
        });
    }

    public void showToast() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                AppContext context = AppContext.getInstance();
                if (errorCode > 0&&errorCode != 2) {
                    ToastUtils.show(context, errorMsg);
                } else if (errorCode == JSON_PARSE_ERROR_CODE) {
                    ToastUtils.show(context, JSON_PARSR_ERROR_MSG);
                }
            }
        });
    }

}
