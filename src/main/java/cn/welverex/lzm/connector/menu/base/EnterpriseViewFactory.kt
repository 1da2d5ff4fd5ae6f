/*
 * Builds up to six image tiles for a menu group, reusing a pool of ImageViews kept between calls.
 * The item list is trimmed and the pool grown on a background dispatcher. A main-thread block then
 * hides surplus pooled views, loads each item's icon, tags each view with its item and collects
 * it. Each call depends on how many views earlier calls left in the pool.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.service.IndexVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class EnterpriseViewFactory : MenuItemViewFactory {

    /**
     * Pool shared across calls. It only grows; surplus entries are hidden rather than removed.
     */
    private val viewList: MutableList<ImageView> = mutableListOf()

    override fun refresh() {

    }

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        return withContext(Dispatchers.Default) {
            val menuItemList = menuGroup.menus
            if (menuItemList.isEmpty()) {
                return@withContext MenuItemCreateResult(emptyList())
            }

            //处理数据，超过6个，直接丢弃
            val list = ArrayList<MenuItem>()
            // Only indices 0 to 5 are kept, so 8 menus yield 6 items and items 6 and 7 are
            // dropped.
            menuItemList.forEachIndexed { index, menuItem ->
                if (index < 6) {
                    list.add(menuItem)
                }
            }

            val viewList = ArrayList<ImageView>()
            if (list.isEmpty()) {

                return@withContext MenuItemCreateResult(viewList)
            }

            //创建UI
            val beyondNum = list.size - this@EnterpriseViewFactory.viewList.size
            // beyondNum is the number of items minus the number of pooled views. With 4 pooled and
            // 6 items it is 2, so two views are created; with 6 pooled and 3 items it is -3.
            if (beyondNum > 0) {
                //原有图片ImageView个数不够，新建ImageView
                for (i in 0 until beyondNum) {
                    val newImageView = this@EnterpriseViewFactory.newImageView(context)
                    newImageView.viewTreeObserver.addOnGlobalLayoutListener(
                        BeyondViewGlobalLayoutListener(newImageView)
                    )
                    this@EnterpriseViewFactory.viewList.add(newImageView)
                }
            }

            //确保UI操作在主线程
            launch(Dispatchers.Main.immediate) {
                //将多余的图片设置隐藏
                if (beyondNum < 0) {
                    // For -3 with 6 pooled views, positions 5, 4 and 3 are set GONE, leaving the
                    // first three for reuse.
                    val beyondNumAbs = abs(beyondNum)
                    for (i in 0 until beyondNumAbs) {
                        val pos = this@EnterpriseViewFactory.viewList.size - 1 - i
                        if (pos >= 0) {
                            this@EnterpriseViewFactory.viewList[pos].visibility = View.GONE
                        }
                    }
                }
                //加载图片并加入集合
                list.forEachIndexed { index, menuItem ->
                    val newImageView = this@EnterpriseViewFactory.viewList[index]

                    //加载图片
                    loadRound(
                        newImageView,
                        menuItem.iconUrl,
                        2
                    ) {
                        placeholder(R.mipmap.placeholder_banner)
                    }

                    //gone之后被多次回收使用，确保点击监听可用
                    newImageView.tag = menuItem
                    // Visibility is reset because a view hidden as surplus on an earlier call may
                    // be reused here.
                    newImageView.visibility = View.VISIBLE
                    // This is the local list, which shadows the pool field, so the result holds
                    // only this call's views in item order.
                    viewList.add(newImageView)
                }
            }
            // withContext returns only after its launched child finishes, so viewList is already
            // filled here.
            return@withContext MenuItemCreateResult(viewList)
        }
    }

    /**
     * 添加一个ImageView
     */
    private fun newImageView(context: Context): ImageView {
        return QMUIAlphaImageButton(context).apply {
            val pad = dp2px(context, 1)
            setPadding(pad, pad, pad, pad)
            setBackgroundResource(R.drawable.bg_gray_stroke_4dp)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            // The listener is attached once, at creation; the item it relates to changes per call
            // only through the view's tag.
            setOnClickListener(NewImageViewClickListener(this, context))
        }
    }
}
