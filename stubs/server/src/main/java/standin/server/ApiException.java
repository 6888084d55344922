package standin.server;

/** A reply with a code other than 0 and the server's message. */
public class ApiException extends Exception {

    final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
