/*
 * Builds the image views for a menu group. A cached pool of rounded image views is grown on a
 * background dispatcher to match the size of data, then bound on the main thread. Binding runs in
 * a child coroutine of withContext, which does not return until that child finishes, so the
 * returned list is already filled. Each view shows the group's first menu icon or a local default
 * image, and resizes to the loaded image's aspect ratio. Clicks route through RouterJumpUtil using
 * the MenuItem stored in the view's tag.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.getLocalResId
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.imageLoader
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class B2bServiceViewFactory2: MenuItemViewFactory {
    /**
     * Holds one entry, so one image view is built and bound per call; only its size and indices
     * are read.
     */
    private val data = listOf("1")
    /**
     * Pool of image views kept across calls; in this class views are only appended, and surplus
     * ones are hidden instead of removed.
     */
    private val viewList = arrayListOf<B2bImageView>()

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, lifecycleOwner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult {
        val views = withContext(Dispatchers.Default) {
            val list = ArrayList<View>()
            if (data.isNullOrEmpty()) return@withContext list
            // A positive value means the pool is short by that many views; a negative value means
            // that many views at the end of the pool must be hidden. With one data entry and an
            // empty pool, diff is 1.
            val diff = data.size - viewList.size
            if (diff > 0) {
                repeat(diff) {
                    val imgView = B2bImageView(context)
                    imgView.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    imgView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imgView.setRadius(dp2px(context, 8))
                    imgView.setOnClickListener { v ->
                        val item = v.tag
                        // The tag is set during binding; a null tag from a group without menus
                        // falls back to the admin shop jump with code 1003.
                        if (item !is MenuItem){
                            RouterJumpUtil.onJump(context, 1003,
                                    JumpEntity(1003, 0, UrlManager.adminShopUrl())
                            )
                            return@setOnClickListener
                        }
                        RouterJumpUtil.onMenuItemJump(context, item)
                    }
                    viewList.add(imgView)
                }
            }
            // Views are touched on the main thread; because this launch is a child of the
            // withContext scope, withContext waits for it before returning the list.
            launch(Dispatchers.Main.immediate) {
                if (diff < 0){
                    repeat(abs(diff)) {
                        // Walks back from the last pool index, so with 3 pooled views and diff -2
                        // it hides indices 2 and 1.
                        val position = viewList.size - 1 - it
                        if (position >= 0){
                            viewList[position].visibility = View.GONE
                        }
                    }
                }
                for (i in data.indices) {
                    val imgView = viewList[i]
                    // Only the first menu is used for every view; an empty menu list binds an
                    // empty MenuItem and clears the tag so the click listener takes the fallback
                    // jump.
                    val item = if (menuGroup.menus.isNullOrEmpty()) {
                        imgView.tag = null
                        MenuItem()
                    } else {
                        val it = menuGroup.menus[0]
                        imgView.tag = it
                        it
                    }
                    // Local fallback drawable, used when there is no icon URL and as the
                    // placeholder and error image for a remote icon.
                    val defaultImg = item.getLocalResId(imgView, "connector_admin_shop_img2")
                    if (item.iconUrl.isNullOrEmpty()) {
                        //无图
                        imgView.context.imageLoader.enqueue(
                            ImageRequest.Builder(imgView.context)
                                .data(defaultImg)
                                .target(imgView)
                                .build()
                        )
                    } else {
                        val imgUrl = item.iconUrl
                        //有图
                        imgView.context.imageLoader.enqueue(
                            ImageRequest.Builder(imgView.context)
                                .data(imgUrl)
                                .placeholder(defaultImg)
                                .error(defaultImg)
                                .target(object : ImageViewTarget(imgView) {
                                    override fun onSuccess(result: Drawable) {
                                        super.onSuccess(result)
                                        val viewW = imgView.width
                                        val layoutParams = imgView.layoutParams
                                        // Height follows the image aspect ratio at the measured
                                        // width: a 1000 px wide view with a 750x300 drawable gets
                                        // height 400. If the view has not been laid out yet or the
                                        // drawable has no intrinsic size, it falls back to full
                                        // width and content height.
                                        if (viewW > 0 && result.intrinsicWidth > 0 && result.intrinsicHeight > 0) {
                                            val viewH = (viewW * (result.intrinsicHeight / result.intrinsicWidth.toFloat())).toInt()
                                            layoutParams.width = viewW
                                            layoutParams.height = viewH
                                            imgView.layoutParams = layoutParams
                                            imgView.setImageDrawable(result)
                                        } else {
                                            imgView.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                                            imgView.setImageDrawable(result)
                                        }
                                    }

                                    // On a failed load the view takes full width and a fixed 100
                                    // dp height, so the error drawable still has room.
                                    override fun onError(error: Drawable?) {
                                        super.onError(error)
                                        val layoutParams = imgView.layoutParams
                                        layoutParams.width = LayoutParams.MATCH_PARENT
                                        layoutParams.height = dp2px(context, 100)
                                        imgView.layoutParams = layoutParams
                                    }
                                })
                                .build()
                        )
                    }
                    // Shows a view again if an earlier call with more data had hidden it.
                    imgView.visibility = View.VISIBLE
                    list.add(imgView)
                }
            }
            return@withContext list
        }
        return MenuItemCreateResult(views)
    }

    override fun getItemStyle(menuGroup: MenuGroup): Int {
        // Uses the interface's default style unchanged.
        return super.getItemStyle(menuGroup)
    }

    /**
     * Does nothing; views are only rebuilt or rebound through createItemViews.
     */
    override fun refresh() {

    }

}
