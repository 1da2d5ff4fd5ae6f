// Stand-in for Umeng share's com.umeng.socialize.media.UMImage (Umeng share SDK, not served by the registry): only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * A share thumbnail, given as an image URL or a drawable/mipmap resource id.
 */
public class UMImage {

    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
