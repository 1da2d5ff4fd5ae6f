// Stand-in for Umeng share's com.umeng.socialize.UMShareListener (Umeng share SDK, not served by the registry).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share callbacks: start, then one of result (shared), error or cancel.
 */
public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
