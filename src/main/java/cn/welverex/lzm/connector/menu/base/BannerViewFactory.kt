/*
 * Builds a single banner view for a menu group by asking IndexVm for top banners and suspending
 * until its observed result arrives. createItemViews switches to the main thread and calls
 * getTopBannerAwait, which turns the observed states into a resumed continuation. On success,
 * initView wraps the first banner in one ImageView, stores that entity in bannerInfoEntity, and
 * hands this factory to the click and layout listeners.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BannerViewFactory : MenuItemViewFactory{

    var imageView: ImageView? = null
    internal var bannerInfoEntity: BannerInfoEntity? = null

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        return withContext(Dispatchers.Main){
            // A null result, from empty data or a failure, becomes an empty view list.
            val views = indexVm.getTopBannerAwait(context, menuGroup, owner)
            MenuItemCreateResult(views ?: emptyList())
        }
    }

    override fun refresh() {
        //没什么好刷新的
    }

    /**
     * The coroutine stays suspended through Loading and any other state; only Success or Failure
     * resumes it.
     */
    suspend fun IndexVm.getTopBannerAwait(context: Context, menuGroup: MenuGroup, owner: LifecycleOwner) = suspendCoroutine<List<View>?> { cont ->
        //网点显示还是主页显示
        val isNet = menuGroup.isNet
        // For a network group the two flags are true then false; for the home page they are false
        // then true.
        getTopBanner(6, isNet, !isNet).observe(owner) {
            when (it.state) {
                ResourceState.Success -> {
                    val data = it.data
                    if (data.isNullOrEmpty()) {
                        cont.resume(null)
                    } else {
                        //加载view
                        initView(context, data[0], cont)
                    }
                }
                ResourceState.Loading -> {

                }
                ResourceState.Failure -> {
                    cont.resume(null)
                }
                else -> {
                }
            }
        }
    }

    fun initView(context: Context, entity: BannerInfoEntity, cont: Continuation<List<View>?>) {
        this.bannerInfoEntity = entity
        GlobalScope.launch(Dispatchers.Default) {
            // The ImageView is built once per factory and reused by later calls.
            if (imageView == null) {
                imageView = ImageView(context)
                imageView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                imageView!!.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView!!.setOnClickListener(BannerClickListener(this@BannerViewFactory))
            }
            // A new layout listener is added on every call, including when the view is reused.
            imageView?.viewTreeObserver?.addOnGlobalLayoutListener(BannerGlobalLayoutListener(imageView!!, this@BannerViewFactory))
            cont.resume(listOf(imageView!!))
        }
    }

}
