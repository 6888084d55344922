package cn.fenletro.hrbp.client.constant;

import java.nio.charset.Charset;

/**
 * Constants of the HTTP client.
 */
public class Constants {

    /**
     * Charset of request and response bodies.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");
}
