/*
 * Shows a full-screen dialog on a transparent background, with the consecutive sign-in count as
 * its title and the sign records in a five-column grid. The caller passes the records and count
 * through show. onStart checks them, fills the views and plays an entrance animation, and the end
 * of that animation starts an endless rotation of the background image. The animators and the grid
 * setup are lazy, so they are built only after the views exist, and onStop cancels only the ones
 * that were built.
 */
package cn.welverex.lzm.member.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.member.data.SignInfoEntity
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.SignAdapter
import cn.welverex.lzm.member.adapter.SignItemDecoration
import kotlinx.android.synthetic.main.member_dialog_sign_success.*

/**
 * 目标：签到成功的dialog
 */
class SignSuccessDialog : DialogFragment() {

    var dismissListener: (() -> Unit)? = null

    // Built on first use from the entrance end listener, starting from ivBg's rotation at that
    // moment. It turns one full circle every 10 seconds at constant speed and repeats until
    // cancelled.
    private val bgAnimation = lazy {
        val animation = ObjectAnimator.ofFloat(ivBg, "rotation", ivBg.rotation, ivBg.rotation + 360.0f)
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = ObjectAnimator.INFINITE//无限重复
        animation.repeatMode = ObjectAnimator.RESTART//重新启动
        animation.duration = 10*1000L
        animation
    }


    // Scales the root from 5% to its current scale while rotationY goes from -30 to 0 over 300 ms.
    // The end values are read when this lazy is first accessed, which happens in onStart.
    private val enterAnimation = lazy {
        val set = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(clRootView, "scaleX", 0.05f, clRootView.scaleX)
        val scaleY = ObjectAnimator.ofFloat(clRootView, "scaleY", 0.05f, clRootView.scaleY)
        val rotationY = ObjectAnimator.ofFloat(clRootView,"rotationY",-30f,0f)
        set.duration = 300L
        set.interpolator = AccelerateInterpolator()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                clRootView.visibility = View.VISIBLE
            }

            // Android also reports end after a cancel, so cancelling this set can start the
            // background rotation.
            override fun onAnimationEnd(animation: Animator?) {
                ivBg.visibility = View.VISIBLE
                bgAnimation.value.start()
            }
        })
        set.play(rotationY).with(scaleX).with(scaleY)
        set
    }

    // The RecyclerView setup is inside the initializer, so the layout manager and decoration are
    // attached once even though onStart, its first reader, can run many times.
    private val adapter by lazy {
        val adapter = SignAdapter(requireContext())
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
        recyclerView.addItemDecoration(SignItemDecoration(requireContext()))
        recyclerView.adapter = adapter
        adapter
    }

    // Only show sets these, and they are not saved to instance state, so after recreation they are
    // null and 0 and onStart dismisses.
    private var list: List<SignInfoEntity>? = null
    private var signTimes = 0//签到天数(截止现在一共签到了多少天)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.member_dialog_sign_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clRootView.visibility = View.INVISIBLE
        ivBg.visibility = View.INVISIBLE
        clRootView.setOnClickListener { dismissAllowingStateLoss() }
        btnSure.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onStart() {
        super.onStart()
        if (list.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            toast("数据出错，没能弹出签到成功的弹窗")
            return
        }

        val s = "已经连续签到 $signTimes 天"
        val style = SpannableString(s)
        // The fixed prefix and its space fill indices 0 to 6, so the span enlarges only the
        // number. For 12, the digits sit at 7 and 8, indexOf returns 9, and the span covers 7 to
        // 9.
        style.setSpan(AbsoluteSizeSpan(requireContext().dp2px(35)),7,s.indexOf(" 天"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTitle.text = style
        list?.apply {
            adapter.refreshData(this)
        }
        enterAnimation.value.start()
    }

    override fun onResume() {
        super.onResume()
        val width = requireContext().getScreenWidth()
        val height = requireContext().getScreenHeight()
        dialog?.window?.setLayout(width, height)
    }

    override fun onStop() {
        // The guards stop value from building animators that never ran. The entrance is cancelled
        // first because its end callback may start the rotation, which is cancelled next.
        if (enterAnimation.isInitialized())
            enterAnimation.value.cancel()
        if (bgAnimation.isInitialized())
            bgAnimation.value.cancel()
        super.onStop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called only when the dialog is dismissed.
        dismissListener?.invoke()
    }

    fun show(manager: FragmentManager, tag: String?, list: List<SignInfoEntity>, signTimes: Int) {
        this.list = list
        this.signTimes = signTimes
        super.show(manager, tag)
    }

}
