// Stand-in for Umeng share's com.umeng.socialize.media.UMWeb (Umeng share SDK, not served by the registry): only the members this app calls.
package com.umeng.socialize.media;

/**
 * A web page to share: its address, title, description and thumbnail.
 */
public class UMWeb {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
