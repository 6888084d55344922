/**
 * Stand-in for AndPermission's Action: the granted or denied callback of a permission request
 * (minified name a, as the app implements it).
 */
package com.yanzhenjie.permission;

public interface Action<T> {
    void a(T data);
}
