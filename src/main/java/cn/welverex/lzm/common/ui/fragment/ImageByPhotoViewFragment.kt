/*
 * Shows one image in a custom FrameLayout that handles all of its own touches. newInstance puts
 * the uri and the share flag in the arguments and the listener in a plain field. onCreateView
 * builds DragPhotoLayout, passes the listener to it and keeps its ImageView as the transition
 * view, and onViewCreated loads the uri into that view. Inside the layout, each touch goes to a
 * ScaleGestureDetector and then to a GestureDetector, and both share the zoom and dragging state.
 * Pinch and double tap change the zoom, and a scroll pans when zoomed or drags when not. Lifting
 * the finger after a drag either hands off to the listener or animates the image back.
 */
package cn.welverex.lzm.common.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import cn.welverex.lzm.common.util.loadPath
import cn.welverex.lzm.common.widget.DragChangedListener

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 显示一张大图：双指或双击缩放，放大后可拖动查看；未放大时上下拖动图片，松手时拖动距离足够大则回调
 * [DragChangedListener.onViewReleased]（通常关闭页面），否则图片回到原位。
 */
class ImageByPhotoViewFragment : BaseTransitionFragment() {

    companion object {
        /**
         * Keys for the arguments bundle, which the framework restores when it recreates the
         * fragment.
         */
        private const val KEY_URI = "uri"
        private const val KEY_SHARE_ELEMENT = "isShareElement"

        /**
         * @param uri 图片地址（网络地址、本地路径或 content uri）
         * @param isShareElement 图片是否参与共享元素动画
         * @param listener 拖动回调；页面重建后不再保留
         */
        fun newInstance(
            uri: Uri,
            isShareElement: Boolean,
            listener: DragChangedListener?
        ): ImageByPhotoViewFragment {
            // The uri and the flag go into arguments so they survive recreation, but the listener
            // is only a field.
            return ImageByPhotoViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_URI, uri)
                    putBoolean(KEY_SHARE_ELEMENT, isShareElement)
                }
                dragChangedListener = listener
            }
        }
    }

    /**
     * Handed to the layout in onCreateView, so it has effect only when set before the view is
     * created, as newInstance does.
     */
    private var dragChangedListener: DragChangedListener? = null

    /**
     * Holds the layout's ImageView while the view exists; it is cleared in onDestroyView so the
     * fragment does not keep a view that is gone.
     */
    private var photoView: ImageView? = null

    /**
     * Read from the arguments on each access; it is null when the fragment was not built through
     * newInstance.
     */
    private val uri: Uri?
        get() = arguments?.getParcelable(KEY_URI)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = DragPhotoLayout(inflater.context)
        photoView = layout.imageView
        layout.dragChangedListener = dragChangedListener
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        photoView?.loadPath(uri?.toString())
    }

    override fun onDestroyView() {
        photoView = null
        super.onDestroyView()
    }

    /**
     * The name is the same uri string that onViewCreated loads into the image.
     */
    override fun getBaseName(): String? = uri?.toString()

    override fun getTransitionView(): View? = photoView

    /**
     * Holds the image and turns touches into zoom, pan and drag-to-close.
     */
    @SuppressLint("ViewConstructor")
    private class DragPhotoLayout(context: Context) : FrameLayout(context) {

        /**
         * The view fills the layout (see init), so it scales about the layout's centre, and the
         * width and height that pan and drag read are also its own.
         */
        val imageView: ImageView = AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        var dragChangedListener: DragChangedListener? = null

        /** Zoom of the image, 1 when not zoomed. */
        private var zoom = 1f

        /** True while the unzoomed image is being dragged to close. */
        private var dragging = false

        /**
         * Each scale step multiplies the current zoom by the gesture's factor, and setZoom clamps
         * the result; for example, zoom 3 with factor 1.5 gives 4.5, which is stored as 4.
         */
        private val scaleDetector = ScaleGestureDetector(context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    setZoom(zoom * detector.scaleFactor)
                    return true
                }
            })

        private val gestureDetector = GestureDetector(context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean = true

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    // Double tap toggles the zoom: any zoom above 1 goes back to 1, and otherwise
                    // it goes to 2.5, in both cases with the image centred. zoom takes the target
                    // at once, before the 200 ms animation ends, so later gestures already use it.
                    val target = if (zoom > 1f) 1f else DOUBLE_TAP_ZOOM
                    imageView.animate().scaleX(target).scaleY(target)
                        .translationX(0f).translationY(0f).setDuration(200).start()
                    zoom = target
                    return true
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // Scrolls during a pinch or with more than one finger are left to the scale
                    // detector.
                    if (scaleDetector.isInProgress || e2.pointerCount > 1) {
                        return false
                    }
                    if (zoom > 1f) {
                        // distanceX and distanceY are the previous position minus the current one,
                        // so they are negated to move the image with the finger.
                        pan(-distanceX, -distanceY)
                        return true
                    }
                    // A mostly vertical move on the unzoomed image starts the drag.
                    if (!dragging && abs(distanceY) > abs(distanceX)) {
                        // Once set, dragging stays on for the rest of the gesture, so later
                        // sideways moves still drag; onTouchEvent clears it on up or cancel.
                        dragging = true
                    }
                    if (dragging) {
                        drag(-distanceX, -distanceY)
                        return true
                    }
                    // A mostly sideways first move on the unzoomed image is not consumed.
                    return false
                }
            })

        init {
            addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Both detectors see every event, and the scale detector runs first, so onScroll can
            // check isInProgress for the same event.
            scaleDetector.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)
            // While zoomed, pinching or dragging, the pager must not take the gesture.
            if (zoom > 1f || dragging || event.pointerCount > 1) {
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            when (event.actionMasked) {
                // On up or cancel a drag is ended and released, and the parent is allowed to
                // intercept again for the next gesture.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        dragging = false
                        release()
                    }
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Every event is consumed, even one that neither detector used.
            return true
        }

        private fun setZoom(value: Float) {
            // Clamps the zoom to 1..MAX_ZOOM. At 1 the offset is reset; otherwise pan(0, 0)
            // re-clamps the current offset to the smaller bounds of the new zoom. For example,
            // going from zoom 3 to 2 on a 1000 px wide layout lowers the limit from 1000 px to 500
            // px.
            zoom = max(1f, min(MAX_ZOOM, value))
            imageView.scaleX = zoom
            imageView.scaleY = zoom
            if (zoom == 1f) {
                imageView.translationX = 0f
                imageView.translationY = 0f
            } else {
                pan(0f, 0f)
            }
        }

        /** Moves the zoomed image, keeping its edges from passing the layout's edges. */
        private fun pan(dx: Float, dy: Float) {
            // Because the view is scaled about its centre, each side overhangs by (zoom − 1) ×
            // width / 2; for example, zoom 2.5 on a 1080 px wide layout allows ±810 px.
            val maxX = (zoom - 1f) * width / 2f
            val maxY = (zoom - 1f) * height / 2f
            imageView.translationX = max(-maxX, min(maxX, imageView.translationX + dx))
            imageView.translationY = max(-maxY, min(maxY, imageView.translationY + dy))
        }

        /** Follows the finger and shrinks the image as it moves away vertically. */
        private fun drag(dx: Float, dy: Float) {
            // There are no bounds here, so the unzoomed image follows the finger freely in both
            // directions.
            imageView.translationX += dx
            imageView.translationY += dy
            val scale = dragScale()
            imageView.scaleX = scale
            imageView.scaleY = scale
            // Reports each move along with the current scale.
            dragChangedListener?.onViewPositionChanged(imageView, scale)
        }

        private fun dragScale(): Float {
            // A layout that has not been measured keeps scale 1 instead of dividing by zero.
            if (height == 0) return 1f
            // The scale falls linearly with vertical distance and stops at 0.3; for example, 400
            // px on a 2000 px tall layout gives 1 − 0.2 = 0.8, and 1400 px or more gives 0.3.
            return max(MIN_DRAG_SCALE, 1f - abs(imageView.translationY) / height)
        }

        /**
         * A drag past a fifth of the height is handed to the listener; otherwise, or when the
         * listener declines, the image goes back.
         */
        private fun release() {
            // On a 2000 px tall layout the threshold is 400 px, up or down; a layout that has not
            // been measured never counts as far enough.
            val farEnough = height > 0 && abs(imageView.translationY) > height * RELEASE_RATIO
            // When the listener accepts, the image stays where it was dropped; a null listener
            // counts as declining.
            if (farEnough && dragChangedListener?.onViewReleased() == true) {
                return
            }
            // The end action reports scale 1 once the image is back in place.
            imageView.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f)
                .setDuration(200)
                .withEndAction { dragChangedListener?.onViewPositionChanged(imageView, 1f) }
                .start()
        }

        companion object {
            private const val MAX_ZOOM = 4f
            private const val DOUBLE_TAP_ZOOM = 2.5f
            private const val MIN_DRAG_SCALE = 0.3f
            private const val RELEASE_RATIO = 0.2f
        }
    }
}
