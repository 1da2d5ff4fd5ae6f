/*
 * Shows the rating dialog at 90% of the screen width and stores the star count the rating bar
 * reports in score. On submit it hands that score and the trimmed text to the listener set by
 * setOnStarAppraiseListener.
 */
package cn.welverex.lzm.property.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.property.R

/**
 * 物业服务评价：选 1–5 星并可填写评价内容，提交时交给 OnStarAppraiseListener（分数，内容）。
 */
class StarAppraiseDialog(context: Context) : Dialog(context) {

    interface OnStarAppraiseListener {
        fun onStarAppraise(score: Int, content: String)
    }

    private var listener: OnStarAppraiseListener? = null
    /**
     * Stays 0 until the rating bar reports a choice, and that is what blocks the submit below.
     */
    private var score = 0

    fun setOnStarAppraiseListener(listener: OnStarAppraiseListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.property_dialog_star_appraise)
        // On a 1080-pixel-wide screen the window is 972 pixels wide; the height follows the
        // content.
        window?.setLayout((context.getScreenWidth() * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        val ratingBar = findViewById<LzmRatingBar>(R.id.star_appraise_rating_bar)
        ratingBar.setOnRatingSelectListener(object : LzmRatingBar.OnRatingSelectListener {
            override fun onRatingSelect(rating: Int) {
                score = rating
            }
        })
        val contentEt = findViewById<EditText>(R.id.star_appraise_content_et)
        findViewById<TextView>(R.id.star_appraise_submit_tv).setOnClickListener {
            // 评分是否填写
            if (score < 1) {
                context.toast("还未评分")
                return@setOnClickListener
            }
            // Without a listener the tap does nothing after the check; the dialog does not close
            // itself here.
            listener?.onStarAppraise(score, contentEt.text.toString().trim())
        }
    }
}
