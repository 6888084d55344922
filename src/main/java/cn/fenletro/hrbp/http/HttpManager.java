/*
 * Builds EasyHttp POST requests for a given path, with the base URL set to the app's API base.
 */
package cn.fenletro.hrbp.http;

import cn.fenletro.hrbp.common.URLs;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.request.PostRequest;

/**
 * Entry to the EasyHttp channel: a POST to path on the same API base as DataManage. Callers add
 * the JSON body (which carries the token) with upJson and run it with execute.
 */
public class HttpManager {

    public static PostRequest post(String path) {
        PostRequest request = EasyHttp.post(path);
        request.baseUrl(URLs.getApiBase());
        return request;
    }
}
