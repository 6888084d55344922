/*
 * Gson fills the public fields directly, and callers cast data to the bean or list they expect.
 */
package cn.fenletro.hrbp.bean;

/**
 * A server reply read by Gson: {"code", "msg", "data"}, with the data as the bean class that
 * http.JsonFormatParser was given (a list of it when the data is an array).
 */
public class BaseEntity {

    public int code;
    public String msg;
    public Object data;
}
