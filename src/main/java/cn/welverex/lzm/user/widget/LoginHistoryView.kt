/*
 * A login history dropdown: a RecyclerView that lists saved logged-in users by phone number and
 * opens or closes by animating its layout height. It fills its list from UserDbUtil on a coroutine
 * when built. show and hide swap a single shared animator and work through the showing flag and
 * the view's visibility. Outside debug builds it never opens. Tapping a row passes that user to
 * listener.
 */
package cn.welverex.lzm.user.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AccelerateInterpolator
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.LoginedUser

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LoginHistoryView(context: Context, attr: AttributeSet?) : RecyclerView(context, attr) {

    companion object {
        private const val ANI_DURATION = 100L
    }

    /**
     * The adapter copies this value when it is first created, so a value assigned after that is
     * never seen by the rows.
     */
    var listener: ((LoginedUser) -> Unit)? = null

    /**
     * Set to true when the open animation starts and back to false when the close animation ends.
     * hide does nothing while it is false.
     */
    private var showing = false
    private val maxHeight = dp2px(context, 170)
    private val aniHeight = HeightAni(this)
    private var animator: Animator? = null

    /**
     * Inside apply, layoutManager, addItemDecoration and adapter refer to this RecyclerView. So
     * the first access also sets up the list and attaches the adapter.
     */
    internal val myAdapter: MyAdapter by lazy {
        MyAdapter(context, listener).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            adapter = this
        }
    }

    init {
        // The height starts at 0, so the first open animation grows from 0 to maxHeight.
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, 0)
        dp2px(context, 15).also {
            setPadding(it, 0, it, 0)
        }
        visibility = GONE
        initData()
    }


    // The login history is only offered in debug builds
    private fun initData() {
        if (!AppUtils.isDebug()) {
            hide()
            return
        }
        // The query runs off the main thread. Its result is handed to the main thread because the
        // adapter and the view may only be touched there.
        GlobalScope.launch {
            UserDbUtil.queryLoginUsers().let { list ->
                if (list.isNullOrEmpty()) {
                    launch(Dispatchers.Main.immediate) {
                        hide()
                    }
                } else {
                    launch(Dispatchers.Main.immediate) {
                        myAdapter.refreshData(list)
                    }
                }
            }
        }
    }

    fun show() {
        // As in initData, the history is offered in debug builds only.
        if (visibility == View.VISIBLE || !AppUtils.isDebug()) {
            return
        }
        // This query runs on the calling thread. With no saved users, the view is hidden at once
        // with no animation.
        UserDbUtil.queryLoginUsers().let {
            if (it.isNullOrEmpty()) {
                visibility = View.GONE
                return
            }
            if (showing) {
                return
            }
            // Cancels any animation still running, so only one animator drives the height at a
            // time.
            animator?.cancel()
            // The property name resolves to "aniHeight", which matches the HeightAni property the
            // animator sets. It animates from the current height, for example from 0 to 340 px for
            // 170 dp at density 2, over 100 ms.
            animator = ObjectAnimator.ofInt(aniHeight, ::aniHeight.name, height, maxHeight).apply {
                duration = ANI_DURATION
                interpolator = AccelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationStart(animation: Animator?) {
                        // The view becomes visible on the first frame so the growing height can be
                        // seen.
                        visibility = View.VISIBLE
                        showing = true
                    }
                })
                start()
            }
        }
    }

    fun hide() {
        if (visibility == View.GONE) {
            return
        }
        if (!showing) {
            return
        }
        animator?.cancel()
        animator = ObjectAnimator.ofInt(aniHeight, ::aniHeight.name, height, 0).apply {
            duration = ANI_DURATION
            interpolator = AccelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {

                // The view is hidden only after the height reaches 0, so the whole collapse is
                // shown.
                override fun onAnimationEnd(animation: Animator?) {
                    visibility = View.GONE
                    showing = false
                }
            })
            start()
        }
    }


    // Animator target that drives the layout height of the view
    private class HeightAni(private val view: View) {

        /**
         * The setter assigns layoutParams again, which makes the view re-measure with the new
         * height.
         */
        var aniHeight: Int
            get() = view.layoutParams.height
            set(height) {
                view.layoutParams = view.layoutParams.apply {
                    this.height = height
                }
            }
    }


    internal class MyAdapter(private val context: Context, private val listener: ((LoginedUser) -> Unit)?) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        private val dataList = mutableListOf<LoginedUser>()
        private val padding = dp2px(context, 13)
        private val textColor = ContextCompat.getColor(context, R.color.c4)

        fun refreshData(list: List<LoginedUser>) {
            // Kotlin list equality compares contents, so a list with the same users in the same
            // order leaves the data unchanged.
            if (list == dataList) {
                return
            }
            dataList.clear()
            dataList.addAll(list)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Each row is a centred text view built in code, with 13 dp padding and 15 sp text.
            return QMUIAlphaTextView(context).apply {
                layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setTextColor(textColor)
                textSize = 15f
            }.let {
                MyViewHolder(it, listener)
            }
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.bind(dataList[position])
        }


        class MyViewHolder(private val textView: TextView, listener: ((LoginedUser) -> Unit)?) :
            RecyclerView.ViewHolder(textView) {

            /**
             * Holds the user bound last. The click listener is set once in init and reads this
             * field, and it does nothing before the first bind.
             */
            private var user: LoginedUser? = null

            init {
                itemView.setOnClickListener {
                    user?.let { listener?.invoke(it) }
                }
            }

            fun bind(user: LoginedUser) {
                this.user = user
                // A row shows only the user's phone number.
                textView.text = user.phone
            }

        }

    }

}
