/*
 * Lays out a wrapping three-column grid of square photo slots. Each slot shows either a loaded
 * picture with an optional delete icon or a tip text that starts a pick when tapped. bind keeps a
 * pool of slot views that only grows: it creates the missing slots, binds tip i to slot i and
 * hides the surplus. It then rebuilds the children with fixed widths only when the visible set
 * differs from what is attached. Pick results and deletes write straight into the bound
 * TipPhotoBean and then call the change listener; showImg is a read-only shortcut over bind.
 */
package cn.welverex.lzm.connector.photo

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureResult
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.qmuiteam.qmui.alpha.QMUIAlphaConstraintLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 类说明：多张带提示的图片显示
 */
class MultiTipPhotoView(context: Context, attr: AttributeSet? = null) :
    FlexboxLayout(context, attr) {

    /**
     * Called after a pick result or a delete changes a slot's picture; bind itself never calls it.
     */
    private var onChangeListener: (() -> Unit)? = null
    /**
     * Slot i always shows tip i; when a later bind has fewer tips, the extra slots are set GONE
     * and kept for reuse.
     */
    private val viewList = mutableListOf<TipPhotoView>()
    /**
     * currentTips, currentEdit and currentPick are read when a tap happens, so listeners made
     * during an earlier bind still act on the latest bind's values.
     */
    private var currentTips: List<TipPhotoBean> = emptyList()
    private var currentEdit = true
    private var currentPick: ((selectMax: Int, selectedList: List<PictureBean>, result: PictureResult) -> Unit)? = null

    init {
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        alignItems = AlignItems.FLEX_START
        justifyContent = JustifyContent.FLEX_START
        // SHOW_DIVIDER_MIDDLE draws the divider only between children, not before the first or
        // after the last.
        setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.connector_flex_divider))
    }

    fun setOnContentChange(listener: () -> Unit) {
        this.onChangeListener = listener
    }

    @Suppress("DeferredResultUnused")
    fun bind(
        tipList: List<TipPhotoBean>, edit: Boolean = true,
        pickPhoto: ((selectMax: Int, selectedList: List<PictureBean>, result: PictureResult) -> Unit)? = null,
    ): Job {
        // The returned Job covers both main-thread stages, because the inner launches are its
        // children.
        return GlobalScope.launch {
            // 准备所需视图
            val visibleViewList: List<TipPhotoView> = withContext(Dispatchers.Main.immediate) {
                // The child launch below fills result, and withContext waits for its children, so
                // the list is complete when it is returned.
                var result: MutableList<TipPhotoView> = mutableListOf()
                currentTips = tipList
                currentEdit = edit
                currentPick = pickPhoto
                // An empty list hides no slots, but the rebuild stage sees an empty list and
                // removes every child.
                if (tipList.isEmpty()) return@withContext result

                // With 5 tips and 2 pooled slots this is 3, so three new slots are made; with 3
                // tips and 5 slots it is -2, so two slots are hidden.
                val differenceSize = tipList.size - viewList.size
                if (differenceSize > 0) {
                    for (i in 0 until differenceSize) {
                        val view = TipPhotoView(context)
                        val pictureResult: PictureResult = object : PictureResult {
                            override fun result(pathList: MutableList<PictureBean>) {
                                // The picker is asked for at most one picture, so only the first
                                // is kept; an empty result clears the slot. The bean is the
                                // caller's object, so the caller's list sees the change.
                                view.bean?.pictureBean = if (pathList.isEmpty()) null else pathList[0]
                                view.refresh()
                                onChangeListener?.invoke()
                            }
                        }
                        // 添加
                        view.addClickListener = object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // bean is null only before the slot's first bind.
                                if (view.bean == null) return
                                if (!currentEdit) return
                                // The slot's current picture is passed as the preselection, or an
                                // empty list if it has none.
                                currentPick?.invoke(1, view.bean?.pictureBean?.run { listOf(this) } ?: emptyList(), pictureResult)
                            }
                        }
                        // 点击图片
                        view.imgClickListener = View.OnClickListener { v ->
                            val urlList: List<String> = currentTips.mapNotNull { it.pictureBean?.path }
                            // urlList skips tips without a path, so the slot's index is counted
                            // among the earlier tips that have a path.
                            val position = currentTips.take(view.position).count { it.pictureBean?.path != null }
                            // With tips [A with a path, B without, C with a path], tapping C
                            // (position 2) counts one earlier path, so the browser opens at index
                            // 1 of [A, C].
                            ImageBrowseActivity.launch(view.context as Activity, v, urlList, position)
                        }
                        // 删除
                        view.deleteClickListener = View.OnClickListener {
                            view.bean?.pictureBean = null
                            view.refresh()
                            onChangeListener?.invoke()
                        }
                        // 高度与宽度保持一致
                        view.viewTreeObserver.addOnGlobalLayoutListener {
                            val lp = view.layoutParams
                            if (lp != null && view.width > 0 && view.height != view.width) {
                                lp.height = view.width
                                view.layoutParams = lp
                            }
                        }
                        viewList.add(view)
                    }
                }
                // 主线程绑定数据
                launch(Dispatchers.Main.immediate) {
                    // Slots are hidden from the end of the pool: with 5 slots and 3 tips, i = 0
                    // and 1 hide indexes 4 and 3.
                    if (differenceSize < 0) {
                        for (i in 0 until abs(differenceSize)) {
                            viewList.getOrNull(viewList.size - 1 - i)?.visibility = View.GONE
                        }
                    }
                    for (index in tipList.indices) {
                        viewList[index].apply {
                            bind(tipList[index], index, edit)
                            // Every bound slot is forced VISIBLE here, after its own bind has set
                            // the child views.
                            visibility = View.VISIBLE
                            result.add(this)
                        }
                    }
                }
                result
            }
            // 主线程绑定
            launch(Dispatchers.Main.immediate) {
                // Three columns with 2 dp between them.
                val data = FlexBoxChildItemBean(3F, visibleViewList, space = 2)
                // The children are rebuilt only when the list is empty, its size differs from
                // childCount, or its first slot is not attached here; otherwise the attached views
                // and their widths stay as they are.
                val isRebuild =
                    data.viewList.isEmpty()
                            || data.viewList.size != childCount
                            || data.viewList[0].parent != this@MultiTipPhotoView
                if (isRebuild) {
                    val view = this@MultiTipPhotoView
                    val dividerHeight = view.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                    val dividerSpace = (data.columnNum - 1) * dividerHeight
                    // For example, a 1080 px screen, 2 dp at density 3 (6 px) times two gaps and
                    // 60 px of padding gives (1080 - 12 - 60) / 3 = 336 px per column.
                    val viewWidth =
                        (view.context.getScreenWidth() - dp2px(view.context, data.space) * (data.columnNum - 1) - getParentPadding(view)) / data.columnNum
                    view.removeAllViews()
                    data.viewList.forEach {
                        // A slot that is not VISIBLE is skipped and is not attached.
                        if (it.visibility != View.VISIBLE) return@forEach
                        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        // Setting the same min and max width fixes each slot at one column's
                        // width.
                        lp.maxWidth = viewWidth.toInt()
                        lp.minWidth = viewWidth.toInt()
                        it.layoutParams = lp
                        (it.parent as? ViewGroup)?.let { it1 -> it1.removeView(it) }
                        view.addView(it)
                    }
                }
            }
        }
    }

    fun showImg(value: String) {
        // Each piece of the split string becomes a tip with no tip text.
        var list = ImageBrowseActivity.splitImageUrl(value).map { s ->
            TipPhotoBean(null, PictureBean(0L, s, ""))
        }
        // This binds read-only with no picker, so delete icons are hidden and taps never start a
        // pick.
        bind(list, false, null)
    }

    /** 带提示显示 */
    private class TipPhotoView(context: Context) : QMUIAlphaConstraintLayout(context) {

        /**
         * All three tap handlers ignore taps while this is null.
         */
        var bean: TipPhotoBean? = null
        /**
         * The tip's index in currentTips; the preview uses it to find the start index.
         */
        var position = 0
        private var edit = false
        var addClickListener: View.OnClickListener? = null
        var imgClickListener: View.OnClickListener? = null
        var deleteClickListener: View.OnClickListener? = null

        init {
            // The slot starts disabled and is enabled only in the empty state, so a tap on the
            // whole slot (add) fires only when no picture is shown. Alpha is not changed while
            // disabled, so the disabled state looks normal.
            this.isEnabled = false
            this.setChangeAlphaWhenDisable(false)
            LayoutInflater.from(context).inflate(R.layout.connector_item_tip_photo, this, true)
            findViewById<QMUIAlphaImageButton>(R.id.ivDelete).setOnClickListener {
                if (bean == null) return@setOnClickListener
                deleteClickListener?.onClick(it)
            }
            findViewById<RadiusAlphaImageView>(R.id.iv).setOnClickListener {
                if (bean == null) return@setOnClickListener
                imgClickListener?.onClick(it)
            }
            this.setOnClickListener {
                if (bean == null) return@setOnClickListener
                addClickListener?.onClick(it)
            }
        }

        fun refresh() {
            // Re-renders after the bean was changed in place, keeping the stored position and edit
            // flag.
            bean?.let { bind(it, position, edit) }
        }

        fun bind(tipPhotoBean: TipPhotoBean, position: Int, edit: Boolean): TipPhotoBean {
            this.bean = tipPhotoBean
            this.position = position
            this.edit = edit

            // 显示图片
            if (tipPhotoBean.pictureBean != null && !tipPhotoBean.pictureBean?.path.isNullOrEmpty()) {
                findViewById<QMUIAlphaTextView>(R.id.tvTip).visibility = View.GONE
                findViewById<RadiusAlphaImageView>(R.id.iv).visibility = View.VISIBLE
                val imageView: ImageView = findViewById<RadiusAlphaImageView>(R.id.iv)
                val path = tipPhotoBean.pictureBean?.path ?: ""
                val coilLoader: ImageLoader = UiUtils.coilLoader
                val placeHolder = cn.welverex.lzm.common.R.mipmap.placeholder_banner
                if (path.isEmpty()) {
                    try {
                        imageView.setImageResource(placeHolder)
                    } catch (e: Exception) {
                    }
                } else if (FileUtl.isLocalPath(path)) {
                    // Local paths are loaded as a File, and anything else goes to Coil as a URL
                    // string.
                    coilLoader.enqueue(ImageRequest.Builder(imageView.context).data(File(path)).target(imageView).build())
                } else {
                    coilLoader.enqueue(ImageRequest.Builder(imageView.context).data(path).target(imageView).build())
                }
                // 显示删除
                findViewById<View>(R.id.viewBg).visibility = View.GONE
                // The delete icon shows only in edit mode.
                findViewById<View>(R.id.ivDelete).visibility = if (edit) View.VISIBLE else View.GONE
                // 不接受自身点击事件
                this.isFocusable = false
                this.isClickable = false
                this.isEnabled = false
            }
            // 未添加
            else {
                // INVISIBLE rather than GONE, so the image view keeps its place in the layout
                // behind the tip.
                findViewById<View>(R.id.iv).visibility = View.INVISIBLE
                findViewById<View>(R.id.ivDelete).visibility = View.GONE
                // 显示提示文案
                findViewById<View>(R.id.tvTip).visibility = View.VISIBLE
                findViewById<View>(R.id.viewBg).visibility = View.VISIBLE
                // If the tip is null or empty, the default add text is shown.
                findViewById<QMUIAlphaTextView>(R.id.tvTip).text = if (tipPhotoBean.tip.isNullOrEmpty()) "添加" else tipPhotoBean.tip
                // 接受自身点击事件
                this.isFocusable = true
                this.isClickable = true
                this.isEnabled = true
                this.visibility = if (edit) View.VISIBLE else View.GONE
            }
            // Returns the same bean that was passed in.
            return tipPhotoBean
        }
    }

}
