/*
 * Supplies a pull-to-refresh header for SmartRefreshLayout: it inflates a layout holding a status
 * text and an image, and turns the drawables listed in a typed array resource into a frame
 * animation shown in that image. The refresh layout drives it through onStateChanged, which
 * rewrites the status text for each state, starts the animation once the refresh is released and
 * rewinds it to the first frame on reset. onFinish shows a success or failure message and returns
 * 800. All views and the animation are built during construction, so every callback can use them.
 */
package cn.welverex.lzm.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.welverex.lzm.common.R

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 刷新动画基础类
 */
class LzmRefreshHeader(private val context: Context) : RefreshHeader {
    /**
     * Nullable, but assigned in initView during construction; the later non-null assertions depend
     * on that.
     */
    private var multiplePullDownDrawable: AnimationDrawable? = null

    private lateinit var tvStatus: TextView

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private lateinit var rlRoot: RelativeLayout
    private lateinit var ivAnim: ImageView

    init {
        initView()
    }

    private fun initView() {
        // Inflated without a parent, so the root's XML layout params are not resolved here; the
        // refresh layout takes this view through getView.
        rlRoot = inflater.inflate(R.layout.lzm_refresh_header, null) as RelativeLayout
        tvStatus = rlRoot.findViewById(R.id.tvStatus)
        ivAnim = rlRoot.findViewById(R.id.iv_anim)


        multiplePullDownDrawable = AnimationDrawable()
        // Each resource becomes one frame shown for 17 ms, in the order listed in the array.
        getRes().forEach {
            multiplePullDownDrawable!!.addFrame(context.getDrawable(it)!!,17) }

        ivAnim.setImageDrawable(multiplePullDownDrawable)
    }

    override fun getView(): View {
        return rlRoot
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate keeps the header moving together with the pulled content.
        return SpinnerStyle.Translate
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (success) {
            tvStatus.text = "刷新成功"

        } else {
            tvStatus.text = "刷新失败"
        }
        // SmartRefreshLayout reads the returned value as a delay in milliseconds, keeping the
        // finish message visible before the header closes.
        return 800
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        when (newState) {
            RefreshState.None -> {
                // Frame 0 is selected before stopping, so the next pull shows the first frame
                // instead of the one where the animation stopped.
                multiplePullDownDrawable!!.selectDrawable(0)
                multiplePullDownDrawable!!.stop()

            }
            RefreshState.PullDownToRefresh -> tvStatus.text = "继续下拉刷新"
            RefreshState.ReleaseToRefresh -> {
                // Long-press haptic with the ignore-global-setting flag, so the vibration
                // fires even when system haptics are off.
                tvStatus.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                tvStatus.text = "释放开始刷新"

            }
            RefreshState.Refreshing -> tvStatus.text = "正在刷新"

            RefreshState.RefreshReleased -> {

                // The animation runs only from release onward; while pulling, the image stays on
                // the frame it was reset to.
                multiplePullDownDrawable!!.start()

            }

            RefreshState.RefreshFinish -> tvStatus.text = "刷新完成"

            else -> {}
        }
    }

    @SuppressLint("ResourceType")
    private fun getRes(): IntArray {
        // The array is expected to list drawable references; an entry that is not a resource gives
        // -1, and loading that id in initView fails.
        val obtainTypedArray =
            context.resources.obtainTypedArray(R.array.refresh_header_animation)
        val count = obtainTypedArray.length()
        val resIdList = IntArray(count)
        for (i in 0 until count) {
            resIdList[i] = obtainTypedArray.getResourceId(i, -1)
        }
        // Recycling releases the typed array; the ids were already copied into the returned array.
        obtainTypedArray.recycle()
        return resIdList
    }



    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * Drag progress, release, animator and colour callbacks are left empty, so the header reacts
     * only to state changes and to finish.
     */
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {

    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun setPrimaryColors(vararg colors: Int) {

    }
}
