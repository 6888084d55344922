/** Stand-in for RxEasyHttp's ApiException: a failed request's code and message. */
package com.zhouyou.http.exception;

public class ApiException extends Exception {
    /** Code of a reply that could not be read as {code, msg, data}. */
    public static final int PARSE_ERROR = 1001;
    /** Code of a request that got no reply (connection, timeout, IO). */
    public static final int NETWORK_ERROR = 1002;

    private final int code;

    /** A failure with the server's (or one of the codes above) code and message. */
    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(Throwable cause, int code) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
