/**
 * Stand-in for AndPermission's RequestExecutor: handed to a Rationale, which either goes on with
 * the request (b, minified execute) or drops it (c, minified cancel).
 */
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void b();

    void c();
}
