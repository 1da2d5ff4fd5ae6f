/*
 * Lays out a list of image URLs either as one image or as a grid of square cells, loads each into
 * its view with Coil and reports taps with the image's index through OnItemClickListener. Sizing
 * the cells needs the view's width, which is unknown until measured. While MAX_WIDTH is 0, setList
 * only adds an empty placeholder child to force a measure pass. onMeasure then records the width
 * and calls setList again, which computes the cell size, builds the layout params and rebuilds the
 * children. Four images are shown in two rows of two; any other count above one uses rows of
 * three, and the last row holds the remainder.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.welverex.lzm.common.R

import coil.Coil
import coil.request.ImageRequest

import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 多图
 */
class MultiImageView : LinearLayout {
    /**
     * 每行最大宫格个数
     */
    private var MAX_PER_ROW_COUNT = 3

    /**
     * 测量得到的最大宽度
     */
    var MAX_WIDTH = 0
    /**
     * Gap between cells in a row and between rows, in pixels.
     */
    private val pxImagePadding = QMUIDisplayHelper.dp2px(context, 3)
    /**
     * The four layout params are created only by initImageLayoutParams, once a width is known;
     * initView returns before reading them while MAX_WIDTH is 0.
     */
    private lateinit var onePicPara: LinearLayout.LayoutParams
    private lateinit var moreParaColumnFirst: LinearLayout.LayoutParams
    private lateinit var morePara: LinearLayout.LayoutParams
    private lateinit var rowPara: LinearLayout.LayoutParams
    private var pxMoreWandH = 0 //多图切方图的宽高(方图)
    private var pxOneMaxWandH = 0 //单图最大宽高（矩形）

    private var cacheOnePicPara: LinearLayout.LayoutParams? = null

    private var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * 设置图片的点击事件。
     *
     * @param onItemClickListener
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        mOnItemClickListener = onItemClickListener
    }

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    /**
     * Kept so that onMeasure can rebuild the children once the width becomes known.
     */
    private var imagesList: List<String>? = null


    private val maxHeight: Int = QMUIDisplayHelper.dp2px(context, 180)



    fun setList(lists: List<String>?) {

        // A null list is rejected, while an empty list is accepted and leaves the view without
        // children.
        if (lists == null) {
            throw IllegalArgumentException("imageList is null...")
        }
        imagesList = lists
        if (MAX_WIDTH > 0) {
            Log.d(TAG, "getMeasuredWidth = " + measuredWidth)
            // The stored width is only ever narrowed, to a nonzero measured width, and never
            // widened.
            if (measuredWidth != 0 && measuredWidth < MAX_WIDTH) {
                MAX_WIDTH = measuredWidth
            }
            Log.d(TAG, "setList - MAX_WIDTH = $MAX_WIDTH")
            // Three cells plus two gaps fill the width; for example, width 1080 and padding 9 give
            // (1080 - 18) / 3 = 354 px per cell.
            pxMoreWandH = (MAX_WIDTH - pxImagePadding * 2) / 3
            pxOneMaxWandH = MAX_WIDTH * 2 / 3
            initImageLayoutParams()
        }
        initView()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is captured only once; after that, measuring leaves the children alone.
        if (MAX_WIDTH == 0) {
            var width = measureWidth(widthMeasureSpec)
            Log.d(TAG, "width = $width")
            if (width > 0) {
                MAX_WIDTH = width
                if (imagesList != null && imagesList!!.size > 0) {
                    // setList rebuilds the children inside this measure pass, and the super call
                    // below then measures the new children.
                    setList(imagesList)
                }
            }
            Log.d(TAG, "onMeasure - MAX_WIDTH = $MAX_WIDTH")
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private fun measureWidth(measureSpec: Int): Int {
        // An UNSPECIFIED spec returns 0, so MAX_WIDTH stays 0 and only the placeholder is shown.
        var result = 0
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.EXACTLY -> {
                result = specSize
            }
            MeasureSpec.AT_MOST -> {
                result = specSize
            }
            MeasureSpec.UNSPECIFIED -> {
            }
        }
        return result
    }

    private fun initImageLayoutParams() {
        onePicPara = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // The first cell of a row has no left margin, and the others get one gap, so a full row
        // takes exactly the measured width.
        moreParaColumnFirst = LinearLayout.LayoutParams(pxMoreWandH, pxMoreWandH)
        morePara = LinearLayout.LayoutParams(pxMoreWandH, pxMoreWandH)
        morePara.setMargins(pxImagePadding, 0, 0, 0)
        rowPara = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }







    private fun initView() {
        orientation = VERTICAL
        // Every call rebuilds from scratch, so repeated setList calls do not stack up children.
        removeAllViews()

        if (MAX_WIDTH == 0) {
            //为了触发onMeasure()来测量MultiImageView的最大宽度，不然在要在代码中将MultiImageView
            //的宽给写死，比如在onCreate中post一个Runnable然后获取宽度
            val view = View(context)
            // The empty placeholder gives the layout a child, so a measure pass runs and reports a
            // width.
            addView(view)
            return
        }
        if (imagesList == null || imagesList!!.size == 0) {
            return
        }
        if (imagesList!!.size == 1) {
            addView(createImageView(0, false))
        } else {
            var allCount = imagesList!!.size
            // Four images use two per row, giving a 2×2 grid instead of a row of three followed by
            // a single image.
            MAX_PER_ROW_COUNT = if (allCount == 4) {
                2
            } else {
                3
            }

            //处理一共有多少行
            var rowCount = allCount / MAX_PER_ROW_COUNT
            if (allCount % MAX_PER_ROW_COUNT > 0) {
                rowCount++
            }
            for (i in 0 until rowCount) {
                val rowLayout = LinearLayout(context)
                rowLayout.orientation = HORIZONTAL
                rowLayout.layoutParams = rowPara
                if (i != 0) {
                    rowLayout.setPadding(0, pxImagePadding, 0, 0)
                }
                // Only the last row takes the remainder; for example, 5 images give 5 % 3 = 2, so
                // row 0 is reset to 3 cells and row 1 gets 2. When the count divides evenly, every
                // row is full.
                var columnCountTemp = MAX_PER_ROW_COUNT
                if (allCount % columnCountTemp != 0) {   //最后一行
                    columnCountTemp = allCount % columnCountTemp
                }
                if (i != rowCount - 1) {
                    columnCountTemp = MAX_PER_ROW_COUNT
                }
                addView(rowLayout)
                // Images fill the rows in order, so the image index is the row number times the
                // row size plus the column.
                val rowOffset = i * MAX_PER_ROW_COUNT
                for (j in 0 until columnCountTemp) {
                    rowLayout.addView(createImageView(rowOffset + j, true))
                }
            }
        }
    }

    /**
     * pos indexes imagesList, and the same pos is passed to the click listener.
     */
    private fun createImageView(pos: Int, isMultiImage: Boolean): ImageView {
        var url = imagesList!![pos]
        val imageView = ColorFilterImageView(context)

        if (isMultiImage) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            // This works because every row starts at a multiple of MAX_PER_ROW_COUNT, so only the
            // first column gets the params without a margin.
            imageView.layoutParams = if (pos % MAX_PER_ROW_COUNT == 0) moreParaColumnFirst else morePara
            // The id comes from the URL's hash, so identical URLs in the list give their views the
            // same id.
            imageView.id = url.hashCode()

            imageView.setOnClickListener(ImageOnClickListener(pos))
            // The background colour shows in the cell until Coil sets the loaded image.
            imageView.setBackgroundColor(resources.getColor(R.color.c6))

            val imageLoader = Coil.imageLoader(imageView.context)

            val request = ImageRequest.Builder(imageView.context)
                .data(url)
                .target(imageView) // start load into imageView
                .build()

            // enqueue loads the image asynchronously and places it into imageView when it is
            // ready.
            imageLoader.enqueue(request)

        } else {
            // A single image keeps its own aspect ratio under wrap-content params, with its height
            // capped at 200 dp.
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP

            if (cacheOnePicPara != null) {
                imageView.layoutParams = cacheOnePicPara
            } else {
                imageView.layoutParams = onePicPara
            }
            imageView.maxHeight = QMUIDisplayHelper.dpToPx(200) //限制图片最大高度

            val imageLoader = Coil.imageLoader(imageView.context)

            val request = ImageRequest.Builder(imageView.context)
                .data(url)
                .target(imageView) // start load into imageView
                .build()

            imageLoader.enqueue(request)

            imageView.id = url.hashCode()
            imageView.setOnClickListener(
                ImageOnClickListener(pos)
            )
            imageView.setBackgroundColor(resources.getColor(R.color.c6))
        }
        return imageView
    }

    /**
     * Each listener keeps the index of its own image, and taps are ignored while no item listener
     * is set.
     */
    private inner class ImageOnClickListener(private val position: Int) : OnClickListener {
        override fun onClick(v: View) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(v, position)
            }
        }

    }

    companion object {
        private val TAG = MultiImageView::class.java.simpleName

    }
}
