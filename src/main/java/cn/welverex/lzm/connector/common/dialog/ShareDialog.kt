/*
 * A bottom-sheet dialog that shares one web link to a WeChat chat or to WeChat Moments, or copies
 * the link to the clipboard. Builder collects the values, removes any dialog already shown under
 * the same tag, and creates a new ShareDialog with those values copied in. A tap on a button
 * records the channel in mShareItemType and lets onPackUrlDes rewrite the description, URL and
 * image according to mShareType. It then either hands a UMWeb to ShareAction through onShare and
 * onShareUrl, or copies mUrl with copyUrl, and the dialog dismisses itself after any click.
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.util.EventPointModelUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/**
 * 分享
 */
class ShareDialog : MyBottomDialog(), View.OnClickListener {
    /**
     * Caller-supplied share content. onPackUrlDes may overwrite any of these before they are used,
     * so their final values depend on mShareType.
     */
    private var mTitle: String? = null
    private var mDes: String? = null
    private var mImgUrl: String? = null
    private var mUrl: String? = null
    /**
     * 分享模块大分类：
     * 1：商品
     * 2：店铺
     * 3：资讯
     * 4：活动
     * 9. 积分商品
     * 10. 宝箱商品
     */
    private var mShareType = 0
    /**
     * Sent as the id= query parameter in every URL that onPackUrlDes builds from
     * UrlManager.baseUrl.
     */
    private var mId = 0
    /**
     * For share type 2, a value of 11 selects the qualityStore page instead of the shop page. For
     * types 1 and 2 it is also sent as the shopType parameter.
     */
    private var mShopType = 0

    /**
     * Called only from onResult of a WeChat share. A copied link, an error or a cancel never
     * reaches it.
     */
    var shareResultListener: ShareResultListener? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_share_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cancel button has no case of its own in onClick, so it only reaches the dismiss at
        // the end.
        this.view!!.findViewById<TextView>(R.id.wx_tv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.wx_circle_tv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.link_tv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.share_cancel_tv).setOnClickListener(this)
    }

    fun setTitle(title: String?) {
        mTitle = title
    }

    fun setDes(des: String?) {
        mDes = des
    }

    fun setUrl(url: String?) {
        mUrl = url
    }

    fun setImgUrl(imgUrl: String?) {
        mImgUrl = imgUrl
    }

    fun setShareType(shareType: Int) {
        mShareType = shareType
    }

    fun setId(id: Int) {
        mId = id
    }

    fun setShopType(shopType: Int) {
        mShopType = shopType
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.wx_tv -> {
                // The channel must be set before onPackUrlDes, because the analytics events for
                // types 1, 2, 3 and 4 report it as shareType.
                mShareItemType = 0
                onPackUrlDes()
                onShare(SHARE_MEDIA.WEIXIN)
            }
            R.id.wx_circle_tv -> {
                mShareItemType = 1
                onPackUrlDes()
                onShare(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            R.id.link_tv -> {
                mShareItemType = 2
                onPackUrlDes()
                copyUrl()
            }
            else -> {
            }
        }
        // Runs for every click, including cancel. Because it allows state loss, it still dismisses
        // after the host has saved its state.
        dismissAllowingStateLoss()
    }

    /**
     * 去掉baseurl末尾的“/”
     */
    private fun checkBaseUrl(baseUrl: String): String {
        // Removes at most one trailing slash. For example, "abc/" becomes "abc", but "abc//"
        // becomes "abc/".
        var baseUrl = baseUrl
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length - 1)
        }
        return baseUrl
    }

    /**
     * 分享渠道
     * 0： 微信  1：朋友圈 2：复制链接
     */
    private var mShareItemType = 0

    /**
     * Mutates the dialog's fields in place. Any mShareType without a case, such as the default 0,
     * keeps the caller's values unchanged. Example: with type 3 and mId 42, mUrl becomes the
     * trimmed base URL plus "/oa/shareBlock/information.html?id=42&project=" followed by the
     * project_name string.
     */
    private fun onPackUrlDes() {
        when (mShareType) {
            3 -> {
                EventPointModelUtil.loadEventPointReportNew(3012, "shareType", mShareItemType.toString())
                mDes = "更多资讯，尽在" + getString(R.string.app_name) + "app"
                val url = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
                mUrl = checkBaseUrl(UrlManager.baseUrl) + "/oa/shareBlock/information.html" + url
            }
            4 -> {
                EventPointModelUtil.loadEventPointReportNew(3017, "shareType", mShareItemType.toString())
                mDes = "更多活动，尽在" + getString(R.string.app_name) + "app"
                val url = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
                mUrl = checkBaseUrl(UrlManager.baseUrl) + "/oa/shareBlock/activity.html" + url
            }
            6 -> {
                // Type 6 keeps the caller's description if it is non-empty and otherwise uses a
                // default. A null image becomes an empty string.
                mDes = if (mDes == null || mDes.isNullOrEmpty()) {
                    "更多精彩，尽在" + getString(R.string.app_name) + "app"
                } else {
                    mDes
                }
                mImgUrl = mImgUrl ?: ""
            }
            5 -> {
                // An empty mImgUrl makes onShareUrl fall back to the app icon. The caller's mUrl
                // gets the isinside parameter appended instead of being rebuilt.
                mDes = "行政解忧杂货铺，让行政没有难做的工作"
                mImgUrl = ""
                val url = "?isinside=" + 1
                mUrl = mUrl + url
            }
            1 -> {
                // Types 1 and 2 leave mDes as the caller set it, and change only the URL.
                EventPointModelUtil.loadEventPointReportNew(3052, "shareType", mShareItemType.toString())
                val url = String.format("?id=%d&project=%s&shopType=%d", mId, getString(R.string.project_name), mShopType)
                mUrl = checkBaseUrl(UrlManager.baseUrl) + "/oa/shareBlock/goods.html" + url
            }
            2 -> {
                EventPointModelUtil.loadEventPointReportNew(3050, "shareType", mShareItemType.toString())
                val path = if (11 == mShopType) {
                    "/oa/shareBlock/qualityStore.html"
                } else {
                    "/oa/shareBlock/shop.html"
                }
                val url = String.format("?id=%d&project=%s&shopType=%d", mId, getString(R.string.project_name), mShopType)
                mUrl = checkBaseUrl(UrlManager.baseUrl) + path + url
            }
            7 -> {
                mDes = "更多资讯，尽在" + getString(R.string.app_name) + "app"
                val url = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
                mUrl = checkBaseUrl(UrlManager.baseUrl) + "/oa/shareBlock/menuContent.html" + url
            }
            8 -> {
                mDes = "更多资讯，尽在" + getString(R.string.app_name) + "app"
                val url = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
                mUrl = checkBaseUrl(UrlManager.baseUrl) + "/oa/shareBlock/menuInfo.html" + url
            }
            9 -> {
                mDes = "积分可以当钱花，戳这里抢兑啦~"
                val url = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
                mUrl = checkBaseUrl(UrlManager.baseUrl) + "/oa/shareBlock/integralGoods.html" + url
            }
            10 -> {
                // This step must run before the next line, because the description embeds the
                // caller's title and the title is then replaced.
                mDes = "邀请你参与“$mTitle”抽奖"
                mTitle = "积分夺宝"
                val url = String.format("?id=%d&project=%s", mId, getString(R.string.project_name))
                mUrl = checkBaseUrl(UrlManager.baseUrl) + "/oa/shareBlock/treasureGoods.html" + url
            }
            else -> {
            }
        }
        Log.i("UmengShareUtils", "url = $mUrl")
    }

    /**
     * This is called before the dismiss in onClick, so requireActivity still has an attached host.
     * The listener reacts only to a successful result.
     */
    private fun onShare(platform: SHARE_MEDIA?) {
        onShareUrl(requireActivity(), platform, mTitle, mDes, mImgUrl, mUrl, object : UMShareListener {
            override fun onStart(share_media: SHARE_MEDIA) {}
            override fun onResult(share_media: SHARE_MEDIA) {
                if (shareResultListener != null) {
                    shareResultListener!!.success()
                }
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {}
            override fun onCancel(share_media: SHARE_MEDIA) {}
        })
    }

    /**
     * Picks the thumbnail in this order. A non-empty imgUrl ending in ".jpg" or ".png" is used,
     * and the check is case-sensitive. If mShareType equals 50523, imgUrl is used as it is. In
     * every other case the app icon resource is used.
     */
    fun onShareUrl(activity: Activity?, platform: SHARE_MEDIA?, title: String?, des: String?, imgUrl: String?,
                   url: String?, umShareListener: UMShareListener) {

        val web = UMWeb(url)
        val image = if (!TextUtils.isEmpty(imgUrl) && (imgUrl!!.endsWith(".jpg") || imgUrl.endsWith(".png"))) {
            // 由传入的imgUrl来进行构造UMImage对象
            UMImage(activity, imgUrl)
        } else if (mShareType == 50523) {
            UMImage(activity, imgUrl)
        } else {
            // 默认的应用图标
            UMImage(activity, R.mipmap.share_app_icon)
        }
        web.setTitle(title) //标题
        web.setDescription(des) //描述
        web.setThumb(image) //缩略图
        // The share runs asynchronously through the Umeng SDK, and its outcome comes back only
        // through umShareListener.
        val shareAction = ShareAction(activity)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(umShareListener)
        shareAction.share()
    }

    /**
     * Copies the URL after onPackUrlDes has finished, so the clipboard gets the rebuilt link, not
     * the caller's raw one.
     */
    private fun copyUrl() {
        val myClipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val myClip = ClipData.newPlainText("Label", mUrl)
        myClipboard.setPrimaryClip(myClip)
        requireContext().toast("链接已复制")
    }

    /**
     * Holds the same values as the dialog and copies them into a new instance in show. create
     * returns the builder itself and does nothing else, so show must still be called.
     */
    class Builder(private val context: Context) {
        private var mTitle: String? = null
        private var mDes: String? = null
        private var mImgUrl: String? = null
        private var mUrl: String? = null
        private var mShareType = 0
        private var mId = 0
        private var mShopType = 0
        private var shareResultListener: ShareResultListener? = null
        fun setTitle(title: String?): Builder {
            mTitle = title
            return this
        }

        fun setDes(des: String?): Builder {
            mDes = des
            return this
        }

        fun setImgUrl(imgUrl: String?): Builder {
            mImgUrl = imgUrl
            return this
        }

        fun setShareListener(shareResultListener: ShareResultListener?): Builder {
            this.shareResultListener = shareResultListener
            return this
        }

        fun setUrl(url: String?): Builder {
            mUrl = url
            return this
        }

        fun setShareType(shareType: Int): Builder {
            mShareType = shareType
            return this
        }

        fun setId(id: Int): Builder {
            mId = id
            return this
        }

        fun setShopType(shopType: Int): Builder {
            mShopType = shopType
            return this
        }

        fun show() {
            if (context != null) {
                // Nothing is shown if the context is not a FragmentActivity.
                if (context is FragmentActivity) {
                    val tag = ShareDialog::class.java.simpleName
                    // The existing dialog is removed with commitNow so the removal completes
                    // before the new one is added under the same tag. This leaves at most one
                    // ShareDialog attached to this activity's support FragmentManager.
                    val dialog = context.supportFragmentManager.findFragmentByTag(tag) as? ShareDialog
                    if (dialog != null) {
                        val fragmentTransaction = context.supportFragmentManager.beginTransaction()
                        fragmentTransaction.remove(dialog)
                        fragmentTransaction.commitNowAllowingStateLoss()
                    }
                    val fragmentManager = context.supportFragmentManager
                    // A new instance is created on every call. Its values are passed through
                    // setters rather than fragment arguments.
                    val frag = ShareDialog()
                    frag.setTitle(mTitle)
                    frag.setDes(mDes)
                    frag.setImgUrl(mImgUrl)
                    frag.setUrl(mUrl)
                    frag.setShareType(mShareType)
                    frag.setId(mId)
                    frag.setShopType(mShopType)
                    frag.shareResultListener = shareResultListener
                    frag.show(fragmentManager, tag)
                }
            }
        }

        fun create(): Builder {
            return this
        }

    }
}
