/** Stand-in for Umeng share's SHARE_MEDIA: the platforms a ShareAction can target. */
package com.umeng.socialize.bean;

/**
 * Only two of the library's many platforms are here.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
