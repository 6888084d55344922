/**
 * Stand-in for AndPermission's Rationale: asked to explain a request to the user before it goes
 * on (minified name a).
 */
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void a(Context context, T data, RequestExecutor executor);
}
