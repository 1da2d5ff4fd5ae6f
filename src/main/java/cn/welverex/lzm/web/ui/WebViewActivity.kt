/*
 * Hosts one WebViewFragment whose WebParam comes from either a BannerInfoEntity extra or a
 * serialized WebParam extra. setup() builds the param and installs the fragment. Back presses go
 * to the fragment first. A WebFragmentBackEvent on the main thread either finishes the activity or
 * runs the same back logic. Activity results are forwarded to UMShareAPI.
 */
package cn.welverex.lzm.web.ui

import android.content.Intent

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.event.WebFragmentBackEvent
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.web.R
import cn.welverex.lzm.web.fragment.WebViewFragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.umeng.socialize.UMShareAPI

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 内置网页Activity.
 *
 */
@Route(path = "/web/WebViewActivity")
class WebViewActivity : BaseActivity() {
    private lateinit var webParam: WebParam
    private var fragment: WebViewFragment? = null
    private var bannerInfo: BannerInfoEntity? = null

    override fun setup() {
        setContentView(R.layout.web_activity_web_view)

        bannerInfo = intent?.getParcelableExtra("bannerInfo")
        // A banner extra takes precedence and turns on reload, cache and the title bar; title, url
        // and shareType are copied from the banner.
        webParam = if (bannerInfo != null) {
            WebParam().apply {
                canReload = true
                cache = true
                showTitleBar = true
                title = bannerInfo!!.title
                url = bannerInfo!!.infoUrl
                shareType = bannerInfo!!.shareType
            }
        } else {
            // A missing or wrongly typed extra falls back to a default WebParam.
            intent?.getSerializableExtra("web_param") as? WebParam ?: WebParam()
        }

        val transaction = supportFragmentManager.beginTransaction()
        fragment = WebViewFragment.newInstance(webParam)
        transaction.replace(R.id.fl_browser_container, fragment!!)
        transaction.commit()
    }

    override fun onBackPressed() {
        // The activity leaves only when there is no fragment or canGoBack() returns false;
        // otherwise the press is consumed here.
        if (fragment == null || !fragment!!.canGoBack()) {
            super.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackEvent(event: WebFragmentBackEvent) {
        if (event.directFinish) {
            finish()
        } else {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun useEvent() = true
}
