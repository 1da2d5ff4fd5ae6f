/*
 * Licence-plate keyboard drawn inside the window: a CoordinatorLayout with a bottom sheet holding
 * four rows of keys, which show either province abbreviations or digits and letters. switch
 * rebuilds the rows in a coroutine and reuses the LetterView keys kept for each row, creating more
 * only when a row needs them. A key tap sends its label to letterSelectListener, and the delete
 * icon calls letterDeleteListener. show and hide move the sheet between collapsed and hidden.
 * Every touch passes through dispatchTouchEvent, so a tap above the sheet and outside plateView
 * hides it. The current mode is read back from the switch button's label rather than stored in a
 * field.
 */
package cn.welverex.lzm.parking.dialog

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.parking.R
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectProvinceDialog(
    context: Context,
    attr: AttributeSet? = null
) : CoordinatorLayout(context, attr) {
    /**
     * Pixel sizes converted lazily from dp; dp29 by dp44 is each key's size, and the rest are
     * paddings.
     */
    private val dp3 by lazy { context.dp2px(3) }
    private val dp5 by lazy { context.dp2px(5) }
    private val dp17 by lazy { context.dp2px(17) }
    private val dp29 by lazy { context.dp2px(29) }
    private val dp44 by lazy { context.dp2px(44) }

    /**
     * Per-row pools of key views, matched by index with provinceList and letterList; a pool only
     * grows, and spare keys are hidden rather than discarded.
     */
    private val lineLetterView0 = mutableListOf<LetterView>()
    private val lineLetterView1 = mutableListOf<LetterView>()
    private val lineLetterView2 = mutableListOf<LetterView>()
    private val lineLetterView3 = mutableListOf<LetterView>()
    private val provinceList =
        listOf(provinceLine0, provinceLine1, provinceLine2, provinceLine3)
    private val letterList =
        listOf(letterLine0, letterLine1, letterLine2, letterLine3)
    private val viewList =
        listOf(lineLetterView0, lineLetterView1, lineLetterView2, lineLetterView3)
    /**
     * Lazy so that findViewById first runs after init has inflated the layout into this view.
     */
    private val lineList by lazy {
        listOf<FlexboxLayout>(
            findViewById(R.id.flLine1),
            findViewById(R.id.flLine2),
            findViewById(R.id.flLine3),
            findViewById(R.id.flLine4)
        )
    }
    /**
     * First read in init after inflation; BottomSheetBehavior.from throws if clKeyboard's layout
     * params carry no BottomSheetBehavior.
     */
    private val bottomSheetBehavior by lazy {
        BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.clKeyboard))
    }
    var letterSelectListener: ((String) -> Unit)? = null
    var letterDeleteListener: (() -> Unit)? = null
    var hideKeyboardListener: (() -> Unit)? = null
    /**
     * Enables the digit row in letter mode; switch also compares it to skip rebuilds that change
     * nothing.
     */
    private var numEnable = false
    /**
     * The latest rebuild coroutine; the next switch cancels it and waits for it to end before
     * starting a new one.
     */
    private var switchJob: Job? = null
    /**
     * The plate input view; touches inside its on-screen bounds do not hide the keyboard.
     */
    var plateView: View? = null
    /**
     * withContext does not return until its launched children finish, so each call ends only after
     * both main-thread blocks have run, and switch fills the rows one after another.
     */
    private suspend fun setLine(index: Int, isLetter: Boolean, numEnable: Boolean): Job =
        withContext(Dispatchers.Default) {
            // lineList has four rows, so index must be 0 to 3.
            if (index < 0 || lineList.size <= index) {
                throw IllegalStateException("必须是0到3(包括0和3)之间的数字")
            }
            val l = if (isLetter) {
                letterList
            } else {
                provinceList
            }
            val letters = l[index]
            val viewList = viewList[index]
            // This block creates any missing keys off the main thread and then applies labels,
            // padding and visibility on the main thread. Because withContext waits for the inner
            // launch, list is complete when it is assigned to views.
            val views = withContext(Dispatchers.Default) {
                val list = mutableListOf<LetterView>()
                if (letters.isEmpty()) {
                    return@withContext list
                }
                // For example, switching row 2 from provinces (10 keys) to letters (9) gives diff
                // -1 and hides the last key; switching back gives diff 1 and creates one new key.
                val diff = letters.size - viewList.size
                if (diff > 0) {
                    for (i in 0 until diff) {
                        val view = LetterView(context, dp29, dp44)
                        // The listener reads the key's current label, so a reused key reports
                        // whatever text it was last given.
                        view.setOnClickListener {
                            letterSelectListener?.invoke(view.textView.text.toString())
                        }
                        viewList += view
                    }
                }
                launch(Dispatchers.Main.immediate) {
                    if (diff < 0) {
                        for (i in 0 until abs(diff)) {
                            // The predicate matches the element at index size-1-i, so each pass
                            // hides the i-th key from the end. Hidden keys are also left out of
                            // list, so the row drops them when it is refilled.
                            viewList.lastOrNull {
                                viewList.indexOf(it) == viewList.size - 1 - i
                            }?.visibility = View.GONE
                        }
                    }
                    for (i in letters.indices) {
                        val view = viewList[i]
                        val text = letters[i]

                        // The first key of row 3 gets dp5 left padding and the first key of other
                        // rows gets none; every other key gets dp3, and every key gets dp3 on the
                        // right.
                        val start = when (i) {
                            0 -> {
                                if (index == 3) {
                                    dp5
                                } else {
                                    0
                                }
                            }
                            else -> {
                                dp3
                            }
                        }
                        val end = dp3
                        // Within this branch index is 3, so the top padding is dp5. Row 3 gets no
                        // bottom padding, while rows 0 to 2 get dp5, with a top padding of 0 on
                        // row 0.
                        if (index == 3) {
                            view.setPadding(
                                start,
                                if (index == 0) {
                                    0
                                } else {
                                    dp5
                                },
                                end,
                                0
                            )
                        } else {
                            view.setPadding(
                                start,
                                if (index == 0) {
                                    0
                                } else {
                                    dp5
                                },
                                end,
                                dp5
                            )
                        }
                        // In letter mode the first row, digits 1 to 0, follows numEnable; every
                        // other key is always enabled.
                        if (isLetter && index == 0) {
                            view.isEnabled = numEnable
                        } else {
                            view.isEnabled = true
                        }
                        view.textView.text = text
                        view.visibility = View.VISIBLE
                        list += view
                    }
                }
                return@withContext list
            }
            // The row is cleared and refilled with this run's keys. Each key is first detached
            // from its old parent, because addView throws if a view already has one.
            launch(Dispatchers.Main.immediate) {
                val line = lineList[index]
                // Only letter row 2, the nine keys A to L, gets dp17 side padding.
                val p = if (isLetter && index == 2) {
                    dp17
                } else {
                    0
                }
                line.setPadding(p, 0, p, 0)
                line.removeAllViews()
                views.forEach { v ->
                    (v.parent as? ViewGroup)?.removeView(v)
                    line.addView(v)
                }
            }
        }

    /**
     * One key: a clickable RelativeLayout wrapping a non-clickable text view, so taps reach the
     * container's click listener. The enabled state is passed down to the text view, so its color
     * state list and background can reflect it.
     */
    private class LetterView(context: Context, width: Int, height: Int) : RelativeLayout(context) {
        val textView by lazy<AppCompatTextView> {
            val tv = AppCompatTextView(context)
            RelativeLayout.LayoutParams(width, height).apply {
            }.let {
                tv.layoutParams = it
            }
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.resources.getColorStateList(R.color.parking_color_plate_input_item_text, context.theme)
            } else {
                context.resources.getColorStateList(R.color.parking_color_plate_input_item_text)
            }).let {
                tv.setTextColor(it)
            }
            tv.gravity = Gravity.CENTER
            tv.setBackgroundResource(R.drawable.parking_bg_plate_input_item)
            tv.isFocusable = false
            tv.isClickable = false
            return@lazy tv
        }

        init {
            isFocusable = true
            isClickable = true
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            }.let {
                layoutParams = it
            }
            addView(textView)
        }

        override fun setEnabled(enabled: Boolean) {
            super.setEnabled(enabled)
            textView.isEnabled = enabled
        }
    }

    /**
     * Init runs in this order: inflate the layout, resolve the lazy sheet, hide it, then fill the
     * rows in province mode with digits enabled.
     */
    init {
        setBackgroundResource(R.color.translucent)
        LayoutInflater.from(context).inflate(R.layout.parking_dialog_select_province, this, true)
        bottomSheetBehavior.setSkipCollapsed(false)
        bottomSheetBehavior.state = (BottomSheetBehavior.STATE_HIDDEN)
        // numEnable starts as false and true is passed here, so the early return in switch cannot
        // fire and this first build always runs.
        switch(isLetter = false, numEnable = true)
        // Toggles the mode and keeps the current numEnable.
        findViewById<RelativeLayout>(R.id.rlSwitch).setOnClickListener {
            switch(isLetter().not(), numEnable)
        }
        findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            letterDeleteListener?.invoke()
        }
    }

    /**
     * The button reads "ABC" while provinces are shown, so any other label means letter mode.
     */
    private fun isLetter() = findViewById<TextView>(R.id.tvSwitch).text != "ABC"

    /**
     * Returns early when both the mode and numEnable are unchanged. The label changes at once on
     * the calling thread, while the rows are filled later by the coroutine.
     */
    private fun switch(isLetter: Boolean, numEnable: Boolean) {
        if (isLetter == isLetter() && numEnable == this.numEnable) {
            return
        }
        this.numEnable = numEnable
        findViewById<TextView>(R.id.tvSwitch).text = if (isLetter) "省份" else "ABC"
        val previous = switchJob
        // Each rebuild waits for the previous one to finish cancelling, so two rebuilds never edit
        // the rows at the same time; rows are filled top to bottom.
        switchJob = GlobalScope.launch {
            previous?.cancelAndJoin()
            for (i in 0 until lineList.size) {
                setLine(i, isLetter, numEnable)
            }
        }
    }

    /**
     * Returns true when it handled back by hiding an open sheet; an exception from the behavior is
     * printed and counts as not handled.
     */
    fun onBackPress(): Boolean {
        try {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                hide()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Closes the system soft input first, then switches mode. The sheet is opened only if it was
     * hidden, so an already open sheet keeps its state.
     */
    fun show(isLetter: Boolean, numEnable: Boolean) {
        context.closeInput()
        switch(isLetter, numEnable)
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * hideKeyboardListener is called on every call, even when the sheet was already hidden.
     */
    fun hide() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        hideKeyboardListener?.invoke()
    }

    /**
     * Hides the sheet only for touches above its top edge that fall outside plateView's screen
     * rectangle. For example, a plateView at (40,300) sized 600×120 spans x 40..640 and y
     * 300..420; with the sheet's top at 1200, a touch at (100,200) hides it and one at (100,350)
     * does not. Touches while the sheet is hidden, or when plateView is null, are ignored.
     */
    private fun hideKeyboard(event: MotionEvent) {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
            return
        }
        val ipt = plateView ?: return
        val location = IntArray(2)
        ipt.getLocationOnScreen(location)
        val l = location[0]
        val t = location[1]
        val r = ipt.width + l
        val b = ipt.height + t
        val x = event.rawX
        val y = event.rawY
        val kb = findViewById<ConstraintLayout>(R.id.clKeyboard)
        kb.getLocationOnScreen(location)
        val y1 = location[1]

        if (y < y1) {
            if (x in l.toFloat()..r.toFloat() && y in t.toFloat()..b.toFloat()) {
                //点击在ipt上，不做处理
            } else {
                hide()
            }
        }
    }

    /**
     * Checks every event of a gesture, including down, move and up, before normal dispatch, and
     * never consumes any of them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        hideKeyboard(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Key rows from top to bottom: provinces 10/10/10/7, and digits and letters 10/10/9/7.
     */
    companion object {
        private val provinceLine0 = listOf("京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏")
        private val provinceLine1 = listOf("浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "桂")
        private val provinceLine2 = listOf("琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁")
        private val provinceLine3 = listOf("新", "港", "澳", "台", "学", "领", "警")
        private val letterLine0 = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")
        private val letterLine1 = listOf("Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P")
        private val letterLine2 = listOf("A", "S", "D", "F", "G", "H", "J", "K", "L")
        private val letterLine3 = listOf("Z", "X", "C", "V", "B", "N", "M")
    }
}
