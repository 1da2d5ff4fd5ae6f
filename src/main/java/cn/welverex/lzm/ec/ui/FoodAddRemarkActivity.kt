/*
 * Lets the user write a remark, with a running character count shown against 100, and hands it
 * back to the calling screen. Callers start it through lunch with a request code, an optional
 * earlier remark and a hint, which setup reads lazily from the intent to prefill the input. setup
 * also lists stored remarks from ShopCartItemDb as chips, and their adapter is given listener,
 * which puts a chosen text into the same input. The title bar built in createTitle has a back
 * button that finishes with no result, and a complete button that saves the remark to
 * ShopCartItemDb and returns it under NOTE_KEY with RESULT_OK.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.divider.DividerGridItemDecoration
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.ec_activity_food_add_remark.*

@Route(path = "/ec/FoodAddRemarkActivity")
class FoodAddRemarkActivity : BaseActivity() {
    // Read once, on first use, from the extras set by lunch; null when no earlier remark was
    // passed.
    private val history: String? by lazy {
        intent.getStringExtra(HISTORY_KEY)
    }
    private val hint: String? by lazy {
        intent.getStringExtra(HINT_KEY)
    }

    // Replaces the input with the given text and moves the cursor to its end, e.g. a 6-character
    // remark leaves the cursor at index 6.
    private val listener:(String)-> Unit={
        etNote.setText(it)
        etNote.setSelection(it.length)
    }
    override fun setup() {
        setContentView(R.layout.ec_activity_food_add_remark)
        //titleView
        createTitle()
        //历史内容
        if (!history.isNullOrEmpty()) {
            // The earlier remark is set before the text watcher is attached, so the watcher never
            // counts it and the counter has to be filled separately afterwards.
            etNote.setText(history)
            etNote.setSelection(history!!.length)
        }

        etNote.hint = hint

        etNote.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit; a null Editable shows as 0, e.g. typing 12 characters
                // shows 12/100.
                tvNum.text = "${s?.length ?: 0}/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Sets the first count by hand because any prefilled text was written before the watcher
        // existed; with no history this shows 0/100.
        tvNum.text = "${etNote.text.toString().length}/100"
        //绘制历史备注
        val data = ShopCartItemDb.queryFoodRemarkEntity()
        // When the query returns null, the remark list gets no adapter or layout manager and shows
        // nothing.
        if (data!= null){
            val adapter = FoodAddRemarkAdapter(this, data, listener)
            // Lays chips out left-aligned in horizontal rows that wrap, with the default row
            // strategy applied to the last row as well.
            val manager = ChipsLayoutManager.newBuilder(this)
                    //set chipsLayoutManager layout direction
                    .setChildGravity(Gravity.LEFT).setScrollingEnabled(true)//set layout direction
                    .setOrientation(ChipsLayoutManager.HORIZONTAL)//row strategy
                    .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)//whether strategy is applied to last row
                    .withLastRow(true)
                    .build()

            rvData.layoutManager = manager
            rvData.addItemDecoration(DividerGridItemDecoration(this, ContextCompat.getDrawable(this, R.drawable.ec_food_order_detail_flex_divider)!!))
            rvData.adapter = adapter
        }


    }

    // Builds the top bar: a bold centered title, a back button on the left and a complete button
    // on the right, then colors the bar and the status bar.
    private fun createTitle() {
        //titleView
        val font= R.string.add_notes
        val color= R.color.c4
        val bgColor= R.color.c11
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = this.getString(font)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, e.g. 540 px on a 1080 px wide screen; longer
        // text is cut to one line ending in an ellipsis.
        val maxWidth = getScreenWidth(this) / 2
        titleView.maxWidth = maxWidth
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this,color))
        titleBar.setCenterView(titleView)

        //left图片
        val backImgRes= cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val backImg= QMUIAlphaImageButton(this)
        // A 40 dp square button with 10 dp padding on each side leaves a 20 dp area for the icon.
        val size = dp2px(this, 40)
        val params = RelativeLayout.LayoutParams(size, size)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        backImg.layoutParams = params
        backImg.scaleType = ImageView.ScaleType.FIT_XY
        backImg.setImageResource(backImgRes)
        backImg.setOnClickListener {
            // Finishes without setResult, so the caller gets RESULT_CANCELED and no note.
            finish()
        }
        val paddingInDp = 10
        val padding = dp2px(this, paddingInDp)
        backImg.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backImg, cn.welverex.lzm.common.R.id.left_back_icon)

        //right文字
        val textRes= R.string.complete
        val textColor= R.color.c4

        val textView = QMUIAlphaTextView(this)
        textView.setTextColor(ContextCompat.getColor(this,textColor))
        textView.text = this.getString(textRes)
        textView.visibility = View.VISIBLE
        textView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val textParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        textParams.addRule(RelativeLayout.CENTER_VERTICAL)
        textView.gravity = Gravity.CENTER_VERTICAL
        // Saves the note even when it is empty, then puts it into this activity's own intent under
        // NOTE_KEY so the caller's onActivityResult can read it.
        textView.setOnClickListener {
            //保存备注到本地和用户本地输入
            val note = etNote.text.toString()
            ShopCartItemDb.saveFoodRemarkEntity(note)
            intent.putExtra(NOTE_KEY,note)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        titleBar.addRightView(textView, cn.welverex.lzm.common.R.id.top_bar_right_text, textParams)

        // If coloring the bar or the status bar throws, the error is only printed and the method
        // goes on to set light status bar mode.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, bgColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backImg, titleView, textView, titleBar)
    }

    companion object {
        private const val HISTORY_KEY = "history"
        private const val HINT_KEY = "hint"
        const val NOTE_KEY = "note"
        /**
         * Starts the screen through ARouter for a result, so the caller's onActivityResult
         * receives this request code; a null history leaves the input empty.
         */
        fun lunch(context: Activity, code: Int, history: String? = null, hint: String) {
            val postcard = ARouterUtil.getARouter().build("/ec/FoodAddRemarkActivity")
            postcard.withString(HISTORY_KEY, history)
            postcard.withString(HINT_KEY, hint)
            postcard.navigation(context, code)
        }
    }


}
