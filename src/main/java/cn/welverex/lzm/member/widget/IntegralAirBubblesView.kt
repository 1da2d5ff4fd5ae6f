/*
 * A bubble that shows either a task reward or a fixed "more" entry, and floats up and down without
 * end while visible. The isMore and direction styled attributes are read once, at construction.
 * setVisibility starts the float animation or cancels it, and aniPause and aniResume let the host
 * pause and resume it. A click opens the task activity in "more" mode. Otherwise, a bound task
 * with rules opens a TaskRuleDialog, replacing any existing one, and other tasks call jump.
 */
package cn.welverex.lzm.member.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.TaskEntity
import cn.welverex.lzm.member.data.bean.hasRules
import cn.welverex.lzm.member.data.bean.jump
import cn.welverex.lzm.member.ui.ExperienceIntegralTaskActivity
import cn.welverex.lzm.member.ui.dialog.TaskRuleDialog

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import kotlinx.android.synthetic.main.member_layout_integral_air_bubbles.view.*

class IntegralAirBubblesView(context: Context, attr: AttributeSet?) :
    QMUIAlphaLinearLayout(context, attr) {

    // Exists only while the view is visible. It is created again on every VISIBLE call and set to
    // null when the view is hidden.
    private var animator: ObjectAnimator? = null
    private var entity: TaskEntity? = null
    // The float amplitude, 5dp converted to pixels.
    private val aniDistance = dp2px(context, 5)
    // The true initializer is replaced in init by the attribute, whose default is false. An XML
    // declaration without isMore is therefore a task bubble.
    private var isMore = true
    // 0 moves the bubble down; any other value moves it up. The default is 1 when the attribute is
    // missing.
    private var direction = 1

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.member_layout_integral_air_bubbles, this, true)
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.IntegralAirBubblesView)
        isMore = typedArray.getBoolean(R.styleable.IntegralAirBubblesView_isMore, false)
        direction = typedArray.getInteger(R.styleable.IntegralAirBubblesView_direction, direction)
        typedArray.recycle()
        if (isMore)
            setMore()

        setOnClickListener {
            if (isMore) {
                ExperienceIntegralTaskActivity.lunch(context, ExperienceIntegralTaskActivity.INTEGRAL_VALUE)
            } else {
                // Before bind is called, entity is null, so clicks on a non-"more" bubble do
                // nothing.
                entity?.let {
                    //正常任务
                    if (it.hasRules()) {
                        //点击规则
                        EventCollectUtil.onClick(context, "member_task_rules_click")
                        (context as? FragmentActivity)?.let { activity ->
                            val tag = TaskRuleDialog::class.java.simpleName
                            (activity.supportFragmentManager.findFragmentByTag(
                                tag
                            ) as? TaskRuleDialog)
                                ?.apply {
                                    // The existing dialog with the same tag is removed
                                    // synchronously. This means the show below never sees the old
                                    // instance. The allowing-state-loss variant also lets the
                                    // removal run after the activity state has been saved.
                                    activity.supportFragmentManager.beginTransaction()
                                        .remove(this)
                                        .commitNowAllowingStateLoss()
                                }

                            activity.supportFragmentManager.let { manager ->
                                TaskRuleDialog()
                                    .show(manager, tag, it)
                            }
                        }
                    } else {
                        it.jump(context)
                    }
                }
            }
        }
    }

    // Refreshes the texts but does not touch the animation, which depends only on visibility.
    fun bind(t: TaskEntity) {
        this.entity = t
        initView()
    }

    private fun startAni() {
        animator?.cancel()
        // Animates translationY from 0 to plus or minus aniDistance. With REVERSE, each 3000 ms
        // leg goes out and comes back, so with direction 0 the bubble moves down and returns to 0,
        // repeating forever.
        animator = ObjectAnimator
            .ofFloat(
                this,
                "translationY",
                0f,
                if (direction == 0) {
                    1f
                } else {
                    -1f
                } * aniDistance
            )
            .apply {
                duration = ANI_DURATION
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                interpolator = LinearInterpolator()
                start()
            }
    }

    fun aniPause() {
        animator?.let {
            // A pause is requested only while the animator is running. With no animator, aniResume
            // does nothing.
            if (it.isRunning) {
                it.pause()
            }
        }
    }

    fun aniResume() {
        animator?.resume()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Each call with VISIBLE cancels the current animator and starts again from translation 0.
        if (visibility == View.VISIBLE) {
            startAni()
        } else {
            animator?.cancel()
            // Setting the animator to null makes a later aniResume do nothing until the view
            // becomes visible again.
            animator = null
        }
    }

    private fun setMore() {
        tvNum.visibility = View.GONE
        tvConditions.visibility = View.GONE
        ivMore.visibility = View.VISIBLE
        tvGo.text = "    ${context.getString(R.string.more)}"
    }

    private fun initView() {
        entity?.let {
            if (isMore) {
                setMore()
            } else {
                tvNum.visibility = View.VISIBLE
                tvConditions.visibility = View.VISIBLE
                ivMore.visibility = View.GONE
                tvNum.text = "+${it.value}"
                tvConditions.text = it.cycleDesc
                // Titles longer than six characters are cut: an 8-character title shows its first
                // 6 characters followed by "...". Titles of six or fewer characters are shown
                // unchanged.
                tvGo.text = if (it.title.length > 6) "${it.title.subSequence(0, 6)}..." else it.title
            }
        }
    }

    companion object {

        /**
         * The duration of one leg, so a full out-and-back cycle takes 6000 ms.
         */
        private const val ANI_DURATION = 3000L

    }
}
