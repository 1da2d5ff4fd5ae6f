/*
 * Shows HTML fragments in a WebView with a downloaded stylesheet, a tap-to-browse image gallery
 * and custom link routing. Construction turns on JavaScript and caching, adds a JavaScript
 * interface and a WebViewClient, and starts the stylesheet download that loadHtml later links from
 * filesDir. When a page finishes loading, injected script reports each img src into imgList and
 * sends taps back to ImgPreviewJsInterface, which opens ImageBrowseActivity. Every navigation goes
 * through onUrlLoading: tel links dial, welverex links go to WebJavaBridge, and other links go to
 * an outside app.
 */
package cn.welverex.lzm.connector.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.welverex.lzm.common.net.loader.CacheableResourceLoader
import cn.welverex.lzm.common.net.loader.DefaultAssetLoader
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager

import com.orhanobut.logger.Logger

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HtmlWebView(private val mContext: Context, attrs: AttributeSet?) :
    WebView(mContext, attrs) {

    /**
     * Filled by the page script in document order and read when an image is tapped. JavaScript
     * interface calls arrive off the UI thread, and a copy-on-write list lets clickImage iterate
     * while saveImageUrl appends.
     */
    private val imgList = java.util.concurrent.CopyOnWriteArrayList<String>()

    /**
     * Optional. It is called after each page finishes, once the image listeners are injected.
     */
    private var mOnHtmlLoadListener: OnHtmlLoadListener? = null
    fun setOnHtmlLoadListener(onHtmlLoadListener: OnHtmlLoadListener?) {
        mOnHtmlLoadListener = onHtmlLoadListener
    }

    init {
        // Remote WebView debugging is on only when module info exists and reports debug; if module
        // info is null, it stays off.
        if (AppUtils.getAppModuleInfo()?.debug == true) {
            setWebContentsDebuggingEnabled(true)
        }
        imgList.clear()
        settings.apply {
            javaScriptEnabled = true
            setAppCacheEnabled(true)
            setAppCacheMaxSize(5L * 1024 * 1024)
            setAppCachePath(context.cacheDir.absolutePath)
            databaseEnabled = true
        }

        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // This name must match the window.imageListener used by the script in addImageListener.
        addJavascriptInterface(ImgPreviewJsInterface(mContext), "imageListener")

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Injection waits for the finished page so the img elements already exist in the
                // DOM.
                addImageListener(view)

                mOnHtmlLoadListener?.apply {
                    onPageFinished()
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                // 0 means the URL was handled here and the load is cancelled; 1 lets the WebView
                // load it; any other value opens it in an outside app and also cancels the load.
                return when (onUrlLoading(uri)) {
                    0 -> true
                    1 -> false
                    else -> {
                        //启动应用打开链接
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            mContext.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // If no app can open the link, it is only logged, and the WebView
                            // still does not load it.
                            Log.w(TAG, "No activity for $url", e)
                        }
                        true
                    }
                }
            }

            // Same routing as the String overload, but for the request-based callback.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                Log.d(TAG, request.url.toString())

                val uri = request.url
                return when (onUrlLoading(uri)) {
                    0 -> true
                    1 -> false
                    else -> {
                        //启动应用打开链接
                        val intent = Intent(Intent.ACTION_VIEW, request.url)
                        try {
                            mContext.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Log.w(TAG, "No activity for " + request.url, e)
                        }
                        true
                    }
                }
            }
        }

        // Starts the stylesheet fetch as soon as the view is built, before any loadHtml call.
        updateCss()
    }

    /**
     * @return 0,url到此为止；1，url可以被webview加载；其他，使用系统浏览器 处理
     */
    private fun onUrlLoading(uri: Uri): Int {
        val url = uri.toString();
        // Every navigation drops the previous page's image list, so the gallery is rebuilt from
        // the next page's images.
        imgList.clear()
        if (!TextUtils.isEmpty(url)) {
            // Example: tel:12345 becomes 12345 once the tel: prefix is removed.
            if (url.startsWith("tel")) {
                val phone: String = url.replace("tel:", "")
                TipManager.callPhone(context, phone)
                return 0
            } else if (ZZ_SCHEME == uri.scheme) {
                try {
                    val specificPart = uri.schemeSpecificPart
                    WebJavaBridge.handleAction(
                        mContext,
                        specificPart.substring(2)
                    )
                } catch (e: Exception) {
                    // A bad payload, such as unparsable JSON or a missing required key, is only
                    // printed; the URL still counts as handled.
                    e.printStackTrace()
                }
                return 0
            } else {
                return 2
            }
        }
        // Empty URLs also go to an outside app.
        return 2
    }

    /**
     * 为图片添加js监听
     */
    private fun addImageListener(webView: WebView) {
        // Each img src is sent to saveImageUrl in document order, and each image gets an onclick
        // that passes its src and its parent's href to clickImage.
        webView.loadUrl("javascript:(function(){" + "var obj = document.getElementsByTagName(\"img\"); " + "for(var i = 0; i < obj.length; i++) {" + "window.imageListener.saveImageUrl(obj[i].src);" + "  obj[i].onclick = function() { " + "window.imageListener.clickImage(this.src, this.parentNode.href); " + " }" + "}" + "})()")
    }

    fun loadHtml(data: String?) {
        // The list is cleared before the empty check, so even a null or empty call drops the old
        // image URLs.
        imgList.clear()
        if (data.isNullOrEmpty()) return
        // Links the stylesheet that updateCss stores in filesDir; if that file has not been
        // written yet, the HTML renders without it.
        val css =
            "<link rel=\"stylesheet\" href=\"file://" + File(
                context.filesDir,
                CACHE_CSS_NAME
            ).absolutePath + "\" type=\"text/css\" />\n"
        loadDataWithBaseURL(
            null,
            css + data,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Exposed to page script as imageListener; its methods are called from script, not from
     * Kotlin.
     */
    private inner class ImgPreviewJsInterface(private val context: Context) {

        @JavascriptInterface
        fun saveImageUrl(imgUrl: String) {
            imgList.add(imgUrl)
            Log.d(TAG, imgUrl)
        }

        @JavascriptInterface
        fun clickImage(imgUrl: String?, href: String?) {
            Log.d(TAG, "clickImage = $imgUrl href = $href")
            // The text undefined is treated the same as a missing value.
            if (!imgUrl.isNullOrEmpty() && "undefined" != imgUrl) {
                // An image inside a link with an href is left to the link's own navigation, so no
                // gallery opens.
                if (!href.isNullOrEmpty() && "undefined" != href) {
                    return
                }
                var url = ""
                var index = 0
                // Joins all URLs with commas and records the tapped position: with [a, b, c] and b
                // tapped, url is a,b,c and index is 1. If a URL appears twice, the later index is
                // used; if none match, index stays 0.
                imgList.forEachIndexed { i, s ->
                    if (i == 0) {
                        url += s
                    } else {
                        url += "," + s
                    }
                    if (s == imgUrl) {
                        index = i
                    }
                }
                // The context given at construction must be an Activity, or this cast throws.
                ImageBrowseActivity.launch(context as Activity, url, index);
            }
        }

        @JavascriptInterface
        fun ShowImageList(img: String?, imgS: String?) {
        }
    }

    interface OnHtmlLoadListener {
        fun onPageFinished()
    }

    companion object {
        private val TAG = HtmlWebView::class.java.simpleName
        /**
         * URI scheme whose links are routed to WebJavaBridge instead of being loaded.
         */
        private const val ZZ_SCHEME = "welverex"

        const val CSS =
            "<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" /><link rel=\"stylesheet\" href=\"file:///android_asset/information.css\" type=\"text/css\" />"

        /**
         * File name under filesDir, shared by the updateCss write and the loadHtml link.
         */
        const val CACHE_CSS_NAME = "lzm_style.css"
        private const val RELEASE_CSS_URL =
            "https://cdn.example/h5/richtext/release/lzm_style.css"
        private const val DEBUG_CSS_URL =
            "https://cdn.example/h5/richtext/debug/lzm_style.css"
    }

    // 加载远程css样式并缓存到本地文件
    private fun updateCss() {
        // release is true only when module info exists with debug set to false; if module info is
        // null, the debug stylesheet is used.
        val release = AppUtils.getAppModuleInfo()?.debug == false
        var cssUrl = if (release) RELEASE_CSS_URL else DEBUG_CSS_URL
        CacheableResourceLoader.load(
            context,
            cssUrl,
            DefaultAssetLoader(CACHE_CSS_NAME)
        ) { bytes, complete ->
            if (bytes == null) {
                Logger.e("加载css样式出错！！！")
                return@load
            }

            val file = File(context.filesDir, CACHE_CSS_NAME)
            // complete 为 true 或本地文件不存在时写入文件
            if (complete || !file.exists()) {
                // The write runs on the IO dispatcher and replaces the whole file, so loadHtml
                // calls made before it finishes may not see the new stylesheet.
                GlobalScope.launch(Dispatchers.IO) {
                    FileOutputStream(file).use { it.write(bytes) }
                }
            }
        }
    }
}
