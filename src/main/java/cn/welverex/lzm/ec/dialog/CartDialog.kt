/*
 * Plays a fly-to-cart animation in a full-screen, transparent dialog that ignores touches. A small
 * copy of the drawable moves along a quadratic Bezier curve from the start coordinates to the top
 * centre of endView, and the dialog then dismisses itself. onCreate calls initWindow, which sets
 * the window flags, builds and starts the animation in initView and then sizes the window.
 * ObjectAnimator passes each PointFTypeEvaluator result to MoveImageView.setPointF.
 */
package cn.welverex.lzm.ec.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView

import cn.welverex.lzm.common.util.DisplayUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import android.app.Dialog

import kotlin.math.min

/**
 * 加菜加入购物车功能时候，添加购物效果
 */
class CartDialog(
        context: Context,
        val drawable: Drawable?,
        private val startX: Int = 0,
        private val startY: Int = 0,
        private val endView: View
):Dialog(context, R.style.CartDialog){

    /**
     * 跟随贝塞尔坐标点移动的图片控件
     */
    class MoveImageView(context: Context):AppCompatImageView(context){
        /**
         * 必须保留此方法，通过反射调用此方法作为属性动画动态改变点的坐标
         */
        @Keep
        fun setPointF(pointF: PointF) {
            // Setting x and y changes the view's translation so its top-left corner lands on the
            // point, whatever its layout position.
            x = pointF.x
            y = pointF.y
        }
    }

    /**
     * 二个参数的属性动画不能执行曲线效果，所以这里用三个点（一个控制点，一个起点，一个终点）重写计算方法进行贝塞尔曲线动态赋值
     */
    class PointFTypeEvaluator(var control: PointF) : TypeEvaluator<PointF> {
        /**
         * evaluate returns this same instance on every frame, so a caller that keeps a point
         * across frames must copy it.
         */
        var mPointF = PointF()
        override fun evaluate(fraction: Float, startValue: PointF, endValue: PointF): PointF? {
            return getBezierPoint(startValue,endValue,control,fraction)
        }

        /**
         * 计算二阶贝塞尔曲线上的点坐标
         */
        private fun getBezierPoint(start: PointF, end: PointF, control: PointF, t: Float): PointF {
            // B(t) = (1-t)²·start + 2t(1-t)·control + t²·end. For example, with start.x 0,
            // control.x 100 and end.x 200, t = 0.5 gives 0.25·0 + 0.5·100 + 0.25·200 = 100.
            mPointF.x = (1 - t) * (1 - t) * start.x + 2 * t * (1 - t) * (control.x) + t * t * end.x
            mPointF.y = (1 - t) * (1 - t) * start.y + 2 * t * (1 - t) * (control.y) + t * t * end.y
            return mPointF
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
    }

    private fun initView(){

        // 创建一个图片
        val moveImageView = MoveImageView(context)
        moveImageView.setImageDrawable(drawable)
        moveImageView.adjustViewBounds = true
        moveImageView.maxWidth = DisplayUtil.dip2px(context, 20f)
        moveImageView.maxHeight = DisplayUtil.dip2px(context, 20f)
        val layout = LinearLayout(context)
        setContentView(layout)
        layout.addView(moveImageView)
        val startLoc = intArrayOf(startX, startY)

        moveImageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // 获取终点控件在窗口中的位置
        val endLoc = IntArray(2)
        endView.getLocationInWindow(endLoc)

        // 小圆点为什么需要-状态栏的高度才能刚刚好和手指重合
        startLoc.apply { this[1] -= QMUIStatusBarHelper.getStatusbarHeight(context) }
        // The same status bar height is subtracted from both points and is also used as the
        // window's y offset in initWindow.
        endLoc.apply { this[1] -= QMUIStatusBarHelper.getStatusbarHeight(context) }

        // 设置小球起始坐标
        moveImageView.x = startLoc[0].toFloat()
        moveImageView.y = startLoc[1].toFloat()

        // Centres the image over endView by adding half of endView's measured width minus half of
        // the image width. The image width is the drawable's minimum width capped at 20dp, or 20dp
        // when there is no drawable. For example, x 300, width 100 and image 40px give 300 + (50 -
        // 20) = 330.
        val endX = endLoc[0] + (endView.measuredWidth / 2 - min(drawable?.minimumWidth ?: DisplayUtil.dip2px(context, 20f), DisplayUtil.dip2px(context, 20f))  / 2)
        val endY = endLoc[1]
        //起点
        val startP = PointF().apply {
            x = startLoc[0].toFloat()
            y = startLoc[1].toFloat()
        }
        //终点
        val endP = PointF().apply {
            x = endX.toFloat()
            y = endY.toFloat()
        }
        //控制点
        val controlP = PointF().apply {
            // This is the midpoint of the straight line between start and end. The branches below
            // move it off that line, because a control point on the line gives a straight path.
            x = (endP.x - startP.x) / 2 + startP.x
            y = (endP.y - startP.y) / 2 + startP.y
        }

        // 起点与终点高度接近或水平位置接近时，把控制点偏移出去形成弧线
        if(Math.abs(endP.y - startP.y) <= 100){
            if (controlP.y - dp2px(context, 200) > 0) {
                controlP.y -= dp2px(context, 200)
            } else {
                //手动增大高度
                controlP.y += dp2px(context, 200)
            }
        }else if(Math.abs(endP.x - startP.x) <= 100){
            if (controlP.x - dp2px(context, 200) > 0) {
                controlP.x -= dp2px(context, 200)
            } else {
                controlP.x += dp2px(context, 200)
            }
        }else{
            // Here the control point takes the smaller x and the smaller y of the two ends, which
            // bends the path toward the upper-left corner of their bounding box.
            controlP.x = min(startP.x,endP.x)
            controlP.y = min(startP.y,endP.y)
        }

        // 属性动画
        val animator = ObjectAnimator.ofObject(moveImageView, "PointF", PointFTypeEvaluator(controlP), startP, endP)
        animator.duration = 400

        // 监听动画结束
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(arg0: Animator) {}
            override fun onAnimationRepeat(arg0: Animator) {}
            override fun onAnimationEnd(arg0: Animator) {
                // A cancel also dismisses, so the dialog closes whether the flight finishes or is
                // cancelled.
                moveImageView.visibility = View.INVISIBLE
                animator.cancel()
                dismiss()
            }

            override fun onAnimationCancel(arg0: Animator) {
                dismiss()
            }
        })
        animator.start()
    }

    /**
     * 配置dialog
     */
    private fun initWindow() {
        val window: Window? = window
        //设置窗体
        if (window != null) {
            // This must run before setContentView, which initView calls, so the order of these
            // steps matters.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The window takes no focus and no touches, so taps reach the screen beneath while the
            // animation plays.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)

            initView()
            //设置布局显示位置
            window.setGravity(Gravity.BOTTOM)
            //设置背景扩散至状态栏
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // With bottom gravity, a negative y moves the window down by the status bar height.
            window.attributes.y = -QMUIStatusBarHelper.getStatusbarHeight(window.context)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            //点击外部不销毁
            setCanceledOnTouchOutside(false)
            //点击返回键是否取消(关闭dialog)
            setCancelable(false)
        }
    }
}
