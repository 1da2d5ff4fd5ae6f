/*
 * Shows a comma-separated string of image URLs in one of three layouts, each held in a ViewStub
 * inside layout_view_img_list: one image, two images, or three images with a "+N" badge.
 * showContent stores the activity, hides every layout already inflated, splits the string and
 * picks a layout by the count of pieces. Each layout's controller is built lazily, so a stub is
 * inflated only the first time its count appears. The chosen controller fills its image views, and
 * only then is its layout made visible, since the controller access is what inflates it.
 */
package cn.welverex.lzm.common.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.R

class ImageListView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var activity: Activity? = null

    private var oneImgView: View? = null

    private var twoImgView: View? = null

    private var threeImgView: View? = null

    /**
     * Runs once, on first access, and keeps the inflated view in oneImgView so that resetView and
     * showContent can toggle it; the same pattern is used for the two- and three-image
     * controllers.
     */
    private val oneImgViewController by lazy {
        if (oneImgView == null)
            oneImgView = findViewById<ViewStub>(R.id.vsOneImg).inflate()

        OneImgViewController(activity, oneImgView!!)
    }

    private val twoImgViewController by lazy {
        if (twoImgView == null)
            twoImgView = findViewById<ViewStub>(R.id.vsTwoImg).inflate()

        TwoImgViewController(activity, twoImgView!!)
    }

    private val threeImgViewController by lazy {
        if (threeImgView == null)
            threeImgView = findViewById<ViewStub>(R.id.vsThreeImg).inflate()

        ThreeImgViewController(activity, threeImgView!!)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_view_img_list, this)
    }

    /**
     * Layouts whose stub was never inflated are still null and are skipped; nothing needs hiding
     * there.
     */
    private fun resetView() {
        oneImgView?.visibility = View.GONE
        twoImgView?.visibility = View.GONE
        threeImgView?.visibility = View.GONE
    }

    fun showContent(activity: Activity, imgUrl: String, click: Boolean = true) {
        this.activity = activity

        resetView()

        // An empty string splits into one empty piece, so it takes the one-image branch; "a,b,c,d"
        // gives four pieces and takes the else branch.
        val list = imgUrl.split(",")

        when (list.size) {
            1 -> {
                oneImgViewController.showContent(list, click)

                // Non-null here, because reading oneImgViewController just above inflated the stub
                // if needed.
                oneImgView?.visibility = View.VISIBLE
            }
            2 -> {
                twoImgViewController.showContent(list, click)

                twoImgView?.visibility = View.VISIBLE
            }
            else -> {
                threeImgViewController.showContent(list, click)

                threeImgView?.visibility = View.VISIBLE
            }
        }
    }

    private class OneImgViewController(override val activity: Activity?, view: View) : ImageController {

        override val imageViewList: MutableList<ImageView> by lazy {
            mutableListOf<ImageView>(view.findViewById(R.id.ivImg))
        }

        override fun showContent(imgUrls: List<String>, click: Boolean) {
            super.showContent(imgUrls, click)
        }
    }

    private class TwoImgViewController(override val activity: Activity?, view: View) : ImageController {

        override val imageViewList: MutableList<ImageView> by lazy {
            mutableListOf<ImageView>(
                view.findViewById(R.id.ivImg1),
                view.findViewById(R.id.ivImg2)
            )
        }

        override fun showContent(imgUrls: List<String>, click: Boolean) {
            super.showContent(imgUrls, click)
        }
    }

    private class ThreeImgViewController(override val activity: Activity?, view: View) : ImageController {

        override val imageViewList: MutableList<ImageView> by lazy {
            mutableListOf<ImageView>(
                view.findViewById(R.id.ivImg1),
                view.findViewById(R.id.ivImg2),
                view.findViewById(R.id.ivImg3)
            )
        }

        /**
         * Badge over the third image that counts the URLs beyond the three that are shown.
         */
        private var tvImgNum: TextView = view.findViewById(R.id.tvImgNum)

        override fun showContent(imgUrls: List<String>, click: Boolean) {
            super.showContent(imgUrls, click)

            // For five URLs the badge reads "+2"; for exactly three it is hidden, so a reused view
            // does not keep an old count.
            if (imgUrls.size > 3) {
                tvImgNum.visibility = VISIBLE
                tvImgNum.text = "+" + (imgUrls.size - 3)
            } else {
                tvImgNum.visibility = GONE
            }
        }
    }
}
