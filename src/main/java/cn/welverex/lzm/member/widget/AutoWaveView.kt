/*
 * Draws a wave whose fill height shows an integral value. start() clamps the value to a
 * water-level ratio, builds a new AnimatorSet of three property animations on the inherited
 * WaveView, and plays them together. Only one set is held, and it is cancelled before it is
 * replaced.
 */
package cn.welverex.lzm.member.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.gelitenight.waveview.library.WaveView

import java.util.ArrayList

import kotlin.math.min

class AutoWaveView @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) :
    WaveView(context, attrs) {
    companion object {
        const val ANI_DURATION: Long = 3000 //动画时长
        private const val WAVE_COLOR = 0x2637BDC3 //波浪颜色
        /**
         * Divisor that turns a clamped integral into a fill ratio.
         */
        private const val MOST = 5000f
        const val SHOW_LOWEST = 1000f
        const val SHOW_MOST = 4000f
    }

    /**
     * Target fill ratio, set by start() and read by initAnimation(), so start() must set it first.
     */
    private var waterLevel = 0f
    private var mAnimatorSet: AnimatorSet? = null

    init {
        setWaveColor(WAVE_COLOR, WAVE_COLOR)
    }

    /**
     * 设置显示的积分
     */
    fun start(integral: Int) {
        mAnimatorSet?.cancel()

        // The value is clamped to 1000–4000 and then divided by 5000. For example, 500 gives 0.2,
        // 2500 gives 0.5 and 9000 gives 0.8, so the fill ratio always stays between 0.2 and 0.8.
        waterLevel = min(integral.toFloat(), SHOW_MOST)
                .coerceAtLeast(SHOW_LOWEST) / MOST
        setShowWave(true)
        initAnimation()
        mAnimatorSet?.start()
    }

    fun cancelAni(){
        mAnimatorSet?.cancel()
    }

    private fun initAnimation() {
        mAnimatorSet?.cancel()
        val set = ArrayList<Animator>()
        //波浪的动画
        val waveShiftAnim = ObjectAnimator.ofFloat(this, "waveShiftRatio", 0f, 1f)
        // This animator repeats forever, so the set never finishes by itself; only cancelAni() or
        // cancel() stops it.
        waveShiftAnim.repeatCount = ValueAnimator.INFINITE
        waveShiftAnim.duration = 1000
        waveShiftAnim.interpolator = LinearInterpolator()
        set.add(waveShiftAnim)

        //这个属性控制波浪高度
        val waterLevelAnim = ObjectAnimator.ofFloat(this, "waterLevelRatio", 0f, waterLevel)
        waterLevelAnim.duration = ANI_DURATION
        waterLevelAnim.interpolator = DecelerateInterpolator()
        set.add(waterLevelAnim)

        //振幅的动画
        val amplitudeAnim = ObjectAnimator.ofFloat(this, "amplitudeRatio", 0.01f, 0.03f)
        amplitudeAnim.duration = 5000
        amplitudeAnim.interpolator = LinearInterpolator()
        set.add(amplitudeAnim)

        mAnimatorSet = AnimatorSet()
        mAnimatorSet?.playTogether(set)
    }

    /**
     * end() first moves the running animations to their end values, and cancel() then stops the
     * set.
     */
    fun cancel() {
        mAnimatorSet?.end()
        mAnimatorSet?.cancel()
    }
}
