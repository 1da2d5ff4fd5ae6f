// Stand-in for Umeng share's com.umeng.socialize.ShareAction (Umeng share SDK, not served by the registry): only the members this app calls.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * A share request. This stand-in has no share platform to hand the content to, so {@link #share()}
 * never reports success: the listener gets onStart and then onError saying why, on the main thread,
 * as the real SDK reports asynchronously.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final UMShareListener callback = listener;
        final SHARE_MEDIA target = platform;
        if (callback == null) {
            return;
        }
        final String reason;
        if (activity == null) {
            reason = "没有可用的页面，无法分享";
        } else if (target == null) {
            reason = "没有选择分享平台";
        } else if (media == null) {
            reason = "没有分享内容";
        } else {
            reason = "分享服务不可用";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(target);
                callback.onError(target, new UnsupportedOperationException(reason));
            }
        });
    }
}
