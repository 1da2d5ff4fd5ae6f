/*
 * Shows a goods detail's images as a vertical column of image buttons, each scaled to the screen
 * width. bind stores the detail, cancels the previous run and starts a coroutine that converts the
 * detail image field into a URL list. On the main thread it grows a reusable button pool, hides
 * surplus buttons, and gives each used button its URL and index. It then rebuilds the children
 * from the visible buttons, and tapping one opens the image browser at its index.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsDetail
import cn.welverex.lzm.ec.utils.ImageUrlUtil
import coil.load
import coil.target.ImageViewTarget
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 显示商品详情图片
 */
class GoodsDetailView constructor(context: Context, attr: AttributeSet? = null) :
        FlexboxLayout(context, attr) {
    /**
     * Coroutine started by the latest bind call; the next bind cancels it before starting its own.
     */
    private var job: Job? = null

    init {
        // A column with no wrapping stacks each image below the previous one.
        this.flexDirection = FlexDirection.COLUMN
        this.flexWrap = FlexWrap.NOWRAP
    }

    /**
     * Click listeners read this field when tapped, so they use the most recently bound detail, not
     * the one present when the button was made.
     */
    private var goodsDetail: GoodsDetail? = null

    /**
     * Buttons reused across bind calls; the pool only grows, and surplus entries are hidden rather
     * than removed.
     */
    private val viewList = mutableListOf<QMUIAlphaImageButton>()

    fun bind(d: GoodsDetail) {

        this.goodsDetail = d

        try {
            job?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        job = GlobalScope.launch {
            // A null conversion result becomes an empty list.
            var srcList = (ImageUrlUtil.convert(d.detailImg))?.toMutableList().orEmpty()
            // This is the same list object as viewList, so buttons added here stay available to
            // later binds.
            val imgList = viewList
            ////////////////// 计算每个View需要显示的图片
            val visibleViewList = withContext(Dispatchers.Main.immediate) {
                val imgSize = srcList.size
                val viewSize = imgList.size
                val visibleViewList = mutableListOf<View>()
                // With no URLs, nothing is marked visible, and the final step just clears all
                // children.
                if (srcList.isEmpty()) {
                    return@withContext visibleViewList
                }

                // region 处理List和viewList
                val diff = imgSize - viewSize

                // 第一种情况, 原viewList容量不够, 增加item (diff > 0)
                if (diff > 0) {
                    // Example: 5 URLs and 3 pooled buttons give a diff of 2, so two new buttons
                    // are appended.
                    for (i in 0 until diff) {
                        val itemView = QMUIAlphaImageButton(context)
                        itemView.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        itemView.scaleType = ImageView.ScaleType.CENTER_CROP
                        itemView.setBackgroundResource(R.color.translucent)

                        // The tag holds the image index set below; untagged buttons ignore taps,
                        // and the context must be a BaseActivity.
                        itemView.setOnClickListener { v ->
                            val p = v.tag as? Int ?: return@setOnClickListener
                            (itemView.context as? BaseActivity)?.let { ctx ->
                                goodsDetail?.let {d ->
                                    ImageBrowseActivity.launch(ctx, v, ImageBrowseActivity.splitImageUrl(d.detailImg), p)
                                }
                            }
                        }

                        imgList.add(itemView)
                    }
                }

                // This is a child of withContext, so withContext returns only after this block has
                // filled visibleViewList.
                launch(Dispatchers.Main.immediate) {
                    // 第二种情况, 隐藏多余的item
                    if (diff < 0) {
                        // Example: 2 URLs and 5 pooled buttons give a diff of -3, which hides the
                        // buttons at indices 4, 3 and 2.
                        for (i in 0 until abs(diff)) {
                            val viewIndex = viewList.size - 1 - i
                            if (viewIndex >= 0) {
                                val itemView = viewList[viewIndex]
                                itemView.visibility = View.GONE
                            }
                        }
                    }

                    // 对View赋值
                    for (i in 0 until srcList.size) {
                        val itemView = imgList[i]
                        val img = srcList[i]
                        itemView.tag = i
                        itemView.load(img) {
                            placeholder(R.mipmap.placeholder_empty_product)
                            target(object : ImageViewTarget(itemView) {
                                override fun onSuccess(result: Drawable) {
                                    val lp = itemView.layoutParams
                                    val width = result.intrinsicWidth
                                    val height = result.intrinsicHeight
                                    // Keeps the aspect ratio at screen width: a 750x1500 image on
                                    // a 1080-pixel screen gets a height of 1080 / 750 * 1500 =
                                    // 2160.
                                    lp.height = (context.getScreenWidth() * 1f / width * height).toInt()
                                    itemView.layoutParams = lp
                                    itemView.setImageDrawable(result)
                                }
                            })
                        }
                        // A reused button may have been hidden by an earlier bind, so its
                        // visibility is reset here.
                        itemView.visibility = View.VISIBLE
                        visibleViewList.add(itemView)
                    }
                }
                visibleViewList
            }

            // Runs after the list is ready and replaces all current children with the visible
            // buttons in URL order.
            launch(Dispatchers.Main.immediate) {
                removeAllViews()
                visibleViewList.forEach { itemView ->
                    if (!itemView.isVisible) {
                        return@forEach
                    }
                    (itemView.parent as? ViewGroup)?.removeView(itemView)
                    addView(itemView)
                }
            }
        }

    }
}
