// Stand-in for Umeng share's com.umeng.socialize.PlatformConfig (Umeng share SDK, not served by the registry): only the members this app calls.
package com.umeng.socialize;

/**
 * Keeps the WeChat app id and secret set at start. No platform is contacted.
 */
public class PlatformConfig {

    private static String weixinAppId;
    private static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
