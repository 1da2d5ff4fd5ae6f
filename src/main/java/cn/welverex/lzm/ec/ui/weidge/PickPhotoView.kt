/*
 * Shows picked photos as 56 dp tiles that wrap across rows, followed by an add tile while fewer
 * than maxNum photos are shown. bind copies the beans into dataList and calls refreshData.
 * refreshData trims the list to maxNum, grows or hides a reusable pool of PhotoView tiles and
 * binds each tile to its bean and index, then addChild replaces the children with the visible
 * tiles. Picking goes out through pickPhotoListener and comes back through bind; deleting removes
 * the bean and refreshes again.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureResult
import cn.welverex.lzm.ec.R

import coil.request.ImageRequest

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.io.File

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PickPhotoView(context: Context, attr: AttributeSet? = null) : FlexboxLayout(context, attr) {

    /**
     * Beans in display order. This same list is handed to pickPhotoListener and
     * photoChangeListener, while the image browser gets a fresh list of paths.
     */
    private val dataList = mutableListOf<PictureBean>()
    /**
     * Created once and reused as the last child. A click passes maxNum, the current list and a
     * callback to pickPhotoListener, and does nothing when that listener is null.
     */
    private val addView: AddView by lazy {
        AddView(context).apply {
            setOnClickListener {
                pickPhotoListener?.invoke(maxNum, dataList, object : PictureResult {
                    override fun cancel() {
                        super.cancel()
                    }

                    // The picked list replaces the current one under the same limit, and notice is
                    // set so photoChangeListener fires.
                    override fun result(pathList: MutableList<PictureBean>) {
                        bind(pathList, maxNum, true)
                    }
                })
            }
        }
    }
    /**
     * Pool of photo tiles that only grows; surplus tiles are hidden rather than dropped, so a
     * longer list later reuses them.
     */
    private val viewList = mutableListOf<PhotoView>()
    /**
     * The latest refresh; an unfinished earlier refresh is cancelled before a new one starts.
     */
    private var showJob: Job? = null
    private var maxNum: Int = 9
    var pickPhotoListener: ((maxNum: Int, dataList: MutableList<PictureBean>, callback: PictureResult) -> Unit)? =
        null
    /**
     * Called with dataList after the children are rebuilt, but only for refreshes with notice set,
     * such as picker results and deletions.
     */
    var photoChangeListener: ((MutableList<PictureBean>) -> Unit)? = null

    /**
     * Tiles run left to right and wrap onto new rows, with the divider drawable placed only
     * between neighbours, not at the edges.
     */
    init {
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        justifyContent = JustifyContent.FLEX_START
        setShowDivider(SHOW_DIVIDER_MIDDLE)
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.ec_flex_divider_4dp))
    }

    /**
     * Copies beanList, so later changes to the caller's list do not reach this view until bind is
     * called again.
     */
    fun bind(beanList: MutableList<PictureBean>, maxNum: Int = 9, notice: Boolean = false) {
        this.maxNum = maxNum
        dataList.clear()
        dataList.addAll(beanList)
        refreshData(notice)
    }

    /**
     * An empty list shows only the add tile and is handled at once; any other list is laid out
     * through a coroutine.
     */
    private fun refreshData(notice: Boolean = false) {
        if (dataList.isEmpty()) {
            addChild(listOf(addView), notice)
        } else {
            if (dataList.size > maxNum) {
                // subList is a view of dataList, so it is copied before the clear. Eleven beans
                // with maxNum 9 keep the first nine.
                val temp = dataList.subList(0, maxNum).toList()
                dataList.clear()
                dataList.addAll(temp)
            }
            showJob?.cancel()
            showJob = GlobalScope.launch {
                val listView =
                    withContext(Dispatchers.Main.immediate) {
                        // withContext waits for the child launch below before returning, so result
                        // is complete when it is handed back.
                        val result = mutableListOf<PhotoView>()
                        if (dataList.isNotEmpty()) {
                            // Counts the tiles missing from the pool. Seven beans with five pooled
                            // tiles give 2 new tiles; three beans with five tiles give -2, which
                            // hides the tiles at indices 4 and 3.
                            val deviation = (dataList.size - viewList.size)
                            if (deviation > 0) {
                                for (i in 0 until deviation) {
                                    val view = PhotoView(context)
                                    // Opens the image browser on the current paths and the tapped
                                    // index, but only when the tile's context is an Activity.
                                    view.photoClickListener = { imageView, _, pos ->
                                        (view.context as? Activity)?.let { activity ->
                                            ImageBrowseActivity.launch(
                                                activity,
                                                imageView,
                                                dataList
                                                    .map { it.path }
                                                    .toMutableList(),
                                                pos
                                            )
                                        }
                                    }
                                    // Removes the bean by equality rather than by pos, then
                                    // rebuilds with notice set.
                                    view.deleteListener = { bean, _ ->
                                        dataList.remove(bean)
                                        refreshData(true)
                                    }
                                    viewList.add(view)
                                }
                            }
                            launch(Dispatchers.Main.immediate) {
                                if (deviation < 0) {
                                    for (i in 0 until abs(deviation)) {
                                        val index = viewList.size - 1 - i
                                        if (index >= 0) {
                                            viewList[index].visibility =
                                                View.GONE
                                        }
                                    }
                                }
                                // The pool now holds at least dataList.size tiles, so tile i shows
                                // bean i; tiles hidden by an earlier, shorter list are made
                                // visible again here.
                                for (i in dataList.indices) {
                                    val view = viewList[i]
                                    view.bind(dataList[i], i)
                                    view.visibility = View.VISIBLE
                                    result.add(view)
                                }
                            }
                        }
                        result

                    }
                // The add tile follows only while there is room: nine photos with maxNum 9 leave
                // it out.
                val temp =
                    if (listView.size < maxNum) {
                        mutableListOf<View>().apply {
                            addAll(listView)
                            add(addView)
                        }
                    } else listView
                launch(Dispatchers.Main.immediate) {
                    addChild(temp, notice)
                }
            }
        }
    }

    /**
     * Drops every child, then adds back only the visible views. Each view is first detached from
     * any former parent, since Android throws when adding a view that already has one.
     */
    private fun addChild(list: List<View>, notice: Boolean = false) {
        removeAllViews()
        for (view in list) {
            if (view.visibility == View.VISIBLE) {
                val parent = view.parent
                (parent as? ViewGroup)?.removeView(view)
                addView(view)
            }
        }
        if (notice)
            photoChangeListener?.invoke(dataList)
    }

    /**
     * Fixed 56 dp tile with the add icon stacked above the label 添加照片 in 12 sp text.
     */
    class AddView(context: Context, attr: AttributeSet? = null) :
        QMUIAlphaLinearLayout(context, attr) {

        private val textView: AppCompatTextView
        private val addDrawable =
            ContextCompat.getDrawable(context, R.mipmap.ec_icon_refund_img_add)

        init {
            textView = AppCompatTextView(context).apply {
                compoundDrawablePadding = dp2px(context, 7)
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    addDrawable,
                    null,
                    null
                )
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setTextColor(ContextCompat.getColor(context, R.color.c5))
                text = "添加照片"
            }
            layoutParams = LinearLayout.LayoutParams(dp2px(context, 56), dp2px(context, 56))
            setBackgroundResource(R.drawable.bg_photo_add_view)
            gravity = Gravity.CENTER
            addView(textView)
        }
    }

    /**
     * 56 dp photo tile with the image filling it and a delete button in the top-right corner. Both
     * clicks are ignored until bind has supplied a bean, and they report that bean with its index.
     */
    class PhotoView(context: Context, attr: AttributeSet? = null) :
        RelativeLayout(context, attr) {

        private val imageView: ShowPhotoView = ShowPhotoView(context)
        private val deleteView: QMUIAlphaImageButton
        private var bean: PictureBean? = null

        private var pos: Int = 0

        var photoClickListener: ((ImageView, PictureBean, Int) -> Unit)? = null
        var deleteListener: ((PictureBean, Int) -> Unit)? = null

        init {
            deleteView = QMUIAlphaImageButton(context).apply {
                val layoutParams =
                    LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                layoutParams.addRule(ALIGN_PARENT_RIGHT)
                this.layoutParams = layoutParams
                setBackgroundResource(R.color.translucent)
                setImageResource(R.mipmap.ec_icon_photo_delete)
            }
            layoutParams = FlexboxLayout.LayoutParams(
                dp2px(context, 56),
                dp2px(context, 56)
            )
            setBackgroundResource(R.color.translucent)
            imageView.setOnClickListener {
                bean?.let {
                    photoClickListener?.invoke(imageView, it, pos)
                }
            }
            deleteView.setOnClickListener {
                bean?.let {
                    deleteListener?.invoke(it, pos)
                }
            }
            addView(imageView)
            addView(deleteView)
        }

        /**
         * A null or empty path shows the placeholder directly. A path that FileUtl.isLocalPath
         * accepts is loaded as a File, and anything else is given to Coil as a string. Both
         * requests show the placeholder while loading and on error.
         */
        @SuppressLint("CheckResult")
        fun bind(bean: PictureBean, pos: Int) {
            this.bean = bean
            this.pos = pos
            val path = bean.path
            UiUtils.coilLoader.run {
                if (path.isNullOrEmpty()) {
                    try {
                        imageView.setImageResource(R.mipmap.placeholder_banner)
                    } catch (e: java.lang.Exception) {
                    }
                } else if (FileUtl.isLocalPath(path)) {
                    enqueue(
                        ImageRequest.Builder(imageView.context)
                                .data(File(path))
                                .target(imageView)
                                .placeholder(R.mipmap.placeholder_banner)
                                .error(R.mipmap.placeholder_banner)
                                .build()
                    )
                } else {
                    enqueue(
                        ImageRequest.Builder(imageView.context)
                                .data(path)
                                .target(imageView)
                                .placeholder(R.mipmap.placeholder_banner)
                                .error(R.mipmap.placeholder_banner)
                                .build()
                    )
                }
            }
        }
    }

    /**
     * Fills its PhotoView with 6 dp rounded corners and no border, and drops to half alpha while
     * pressed.
     */
    private class ShowPhotoView(context: Context, attr: AttributeSet? = null) :
        QMUIRadiusImageView(context, attr) {

        init {
            layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            cornerRadius = dp2px(context, 6)
            borderWidth = 0
        }

        override fun setPressed(pressed: Boolean) {
            super.setPressed(pressed)
            alpha = if (pressed)
                0.5F
            else
                1f
        }
    }
}
