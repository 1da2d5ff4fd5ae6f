/*
 * A plate-number input built from eight single-character cells: province, region, five characters
 * and a final energy cell. An external SelectProvinceDialog supplies the keys. Clicking a cell
 * selects it and shows the dialog with the key set for that position. The dialog's callbacks write
 * into the selected cell and move the selection by clicking a neighbouring cell. Every show or
 * hide goes through the nullable dialog, so the cells open nothing until setSelectProvinceDialog
 * has been called.
 */
package cn.welverex.lzm.parking.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.dialog.SelectProvinceDialog

@SuppressLint("ClickableViewAccessibility")
class PlateNumberView(context: Context, attr: AttributeSet?=null) :
    ConstraintLayout(context, attr) {

    /**选择对应的单个牌照文本控件*/
    private var btnSelect: TextView? = null
        /**
         * Highlights only the cell equal to the new value, so setting null clears every highlight.
         */
        private set(value) {
            field = value
            btnList.forEach { textView ->
                textView.isSelected = value == textView
            }
        }

    private var selectProvinceDialog: SelectProvinceDialog? = null

    /**
     * Lazy because the cells exist only after the inflate in init. The order is province, region,
     * tvNum1 to tvNum5, then the energy cell, and stepping, setPlate and checkInput all rely on
     * these indices.
     */
    private val btnList by lazy {
        listOf(
            findViewById<TextView>(R.id.tvProvince),
            findViewById<TextView>(R.id.tvRegion),
            findViewById<TextView>(R.id.tvNum1),
            findViewById<TextView>(R.id.tvNum2),
            findViewById<TextView>(R.id.tvNum3),
            findViewById<TextView>(R.id.tvNum4),
            findViewById<TextView>(R.id.tvNum5),
            findViewById<TextView>(R.id.etEnergy)
        )
    }

    /**
     * Writes the key into the selected cell, then clicks the next cell so its own listener selects
     * it and reshows the dialog with that cell's key set.
     */
    private val letterSelectListener: (String) -> Unit = {
        btnSelect?.text = it
        getNextTextView()?.performClick()
    }

    /**
     * Clears the selected cell, then steps back by clicking the previous one. On the province cell
     * there is no previous cell, so the selection stays put.
     */
    private val letterDeleteListener: () -> Unit = {
        btnSelect?.text = ""
        getLastTextView()?.performClick()
    }

    /**
     * Runs when the dialog reports its keyboard hidden, dropping the selection so no cell stays
     * highlighted.
     */
    private val hideKeyboardListener = {
        this.btnSelect = null
    }

    init {
        this.isFocusable = true
        this.isClickable = true
        // With attachToRoot true, the cells become direct children of this layout.
        LayoutInflater.from(context).inflate(R.layout.parking_view_plate_number, this, true)

        // The province cell passes isLetter false as the first character and is the only cell
        // shown with showNum true and isLetter false; the region cell below hides the number keys.
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            btnSelect = findViewById(R.id.tvProvince)
            showSelectDialog(false, true)
        }
        findViewById<TextView>(R.id.tvRegion).setOnClickListener {
            btnSelect = findViewById(R.id.tvRegion)
            showSelectDialog(true, false)
        }
        findViewById<TextView>(R.id.tvNum1).setOnClickListener {
            btnSelect = findViewById(R.id.tvNum1)
            showSelectDialog(true, true)
        }
        findViewById<TextView>(R.id.tvNum2).setOnClickListener {
            btnSelect = findViewById(R.id.tvNum2)
            showSelectDialog(true, true)
        }
        findViewById<TextView>(R.id.tvNum3).setOnClickListener {
            btnSelect = findViewById(R.id.tvNum3)
            showSelectDialog(true, true)
        }
        findViewById<TextView>(R.id.tvNum4).setOnClickListener {
            btnSelect = findViewById(R.id.tvNum4)
            showSelectDialog(true, true)
        }
        findViewById<TextView>(R.id.tvNum5).setOnClickListener {
            btnSelect = findViewById(R.id.tvNum5)
            showSelectDialog(true, true)
        }
        findViewById<TextView>(R.id.etEnergy).setOnClickListener {
            btnSelect = findViewById(R.id.etEnergy)
            showSelectDialog(true, true)
        }
        findViewById<TextView>(R.id.etEnergy).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // An empty energy cell is drawn at 10sp in the regular face and a filled one at 30sp
            // bold.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString().isEmpty()) {
                    findViewById<TextView>(R.id.etEnergy).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    findViewById<TextView>(R.id.etEnergy).typeface = Typeface.DEFAULT
                } else {
                    findViewById<TextView>(R.id.etEnergy).setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                    findViewById<TextView>(R.id.etEnergy).typeface = Typeface.DEFAULT_BOLD
                }
            }

        })
        // A click on the background, outside any cell, hides the dialog.
        this.setOnClickListener {
            hideSelectDialog()
        }
    }

    /**
     * 解析车牌号，加载车牌填充的值
     */
    fun setPlate(plate: String) {
        // Fills cells by character index. For "AB123", the first five cells get one character each
        // and the last three are cleared. Characters past the eighth are ignored.
        btnList.forEachIndexed { index, textView ->
            if (plate.length > index) {
                textView.text = plate[index].toString()
            } else {
                textView.text = ""
            }
        }
    }

    /**
     * 得到当前位置的上一个输入框的文本控件
     */
    private fun getLastTextView(): TextView? {
        if (btnSelect == null) {
            return btnList[0]
        }

        // If btnSelect is not in the list, indexOfFirst gives -1, which is treated as the province
        // cell.
        val index = btnList.indexOfFirst { it == btnSelect }.coerceAtLeast(0)
        return if (index <= 0) {
            null
        } else {
            btnList[index - 1]
        }
    }

    /**
     * 获取下一个输入控件
     */
    private fun getNextTextView(): TextView? {
        if (btnSelect == null) {
            return btnList[0]
        }

        val index = btnList.indexOfFirst { it == btnSelect }.coerceAtLeast(0)
        // With eight cells the limit is 6, so after typing into tvNum5 (index 6) or the energy
        // cell the dialog hides and the selection does not advance.
        return if (index >= btnList.size - 2) {
            selectProvinceDialog?.hide()
            null
        } else {
            btnList[index + 1]
        }
    }

    /**
     * 得到展示完整的数字及字母车牌号的String
     */
    private fun getPlateNumber(): String {
        // Empty cells add nothing, so a gap shifts the later characters left in the result.
        return btnList.joinToString(
            separator = "",
            transform = { textView ->
                textView.text.toString().let {
                    if (it.isEmpty()) "" else it
                }
            })
    }

    /**
     * 显示车牌选择的dialog
     * @param isLetter 是否是车牌的非第一个字符
     * @param showNum 是否显示数字按键
     * */
    private fun showSelectDialog(isLetter:Boolean, showNum:Boolean) {
        selectProvinceDialog?.show(isLetter, showNum)
    }

    /**
     * 隐藏车牌选择的dialog
     * */
    private fun hideSelectDialog() {
        selectProvinceDialog?.hide()
    }

    /**
     * Hands this view's callbacks and a back-reference to the dialog before storing it. After
     * this, the dialog's key presses reach the selected cell.
     */
    fun setSelectProvinceDialog(value: SelectProvinceDialog?) {
        value?.letterSelectListener = letterSelectListener
        value?.letterDeleteListener = letterDeleteListener
        value?.hideKeyboardListener = hideKeyboardListener
        value?.plateView = this
        this.selectProvinceDialog = value
    }

    fun getSelectProvinceDialog(): SelectProvinceDialog? {
        return selectProvinceDialog
    }

    /**
     * 判断车牌号是否填写完整
     */
    fun checkInput(): Boolean {
        // Every cell except the last, the energy cell, must be non-empty, so a seven-character
        // plate counts as complete.
        return btnList.subList(0, btnList.size - 1).all { it.text.toString().isNotEmpty() }
    }

    /**
     * 返回车牌输入的值
     * 直接返回填写的信息
     */
    fun getPlateNumber(checkInput: Boolean = true): String {
        // With checking on, an incomplete plate yields "" instead of the partial text.
        return if (checkInput) {
            return if (checkInput()) getPlateNumber() else ""
        } else {
            getPlateNumber()
        }
    }

}
