// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA (Umeng share SDK, not served by the registry): the platforms this app shares to.
package com.umeng.socialize.bean;

/**
 * Share platforms: WeChat friends and WeChat moments.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
