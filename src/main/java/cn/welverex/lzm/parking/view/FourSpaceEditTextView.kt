/*
 * An EditText that groups what is typed into blocks of four characters split by a single space,
 * and shows a clear icon at its end while it has focus and holds text. A TextWatcher does the
 * work: onTextChanged works out where the cursor should land and handles deleting a separator,
 * then afterTextChanged rebuilds the spaced string with addSpaceByCredit, writes it back and
 * restores the cursor. selectPosition and lastString carry state from one edit to the next. Focus
 * changes and touch events show, hide and act on the clear icon, and inputText gives the value
 * with spaces removed.
 */
package cn.welverex.lzm.parking.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText

import cn.welverex.lzm.common.R

class FourSpaceEditTextView: AppCompatEditText, View.OnFocusChangeListener {
    companion object {
        private const val CHAT = " "
    }
    /**
     * Either the end drawable set in XML or a default icon; it is shown by putting it in the end
     * slot and hidden by setting that slot to null.
     */
    private lateinit var mClearDrawable: Drawable

    /**
     * Cursor index worked out in onTextChanged and applied in afterTextChanged after the text is
     * reformatted.
     */
    private var selectPosition = 0

    /**
     * 判断是否有焦点
     */
    private var hasFocus = false

    /**
     * 上一次变化的字符
     */
    private var lastString:String ?= null

    /**
     * 构造函数
     * @param context
     */
    constructor(context: Context?): super(context!!){
        initView()
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    constructor(context: Context?, attrs: AttributeSet?): super(context!!, attrs){
        initView()
    }

    /**
     * 制动为自定义的样式
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context!!, attrs, defStyleAttr){
        initView()
    }

    /**
     * Called once by every constructor, so the icon, focus listener and watcher are in place
     * before any text is entered.
     */
    private fun initView() {
        //获取一个图片的对象，没图片就加载默认的
        mClearDrawable = if (compoundDrawables[2] == null) {
            resources.getDrawable(R.mipmap.ic_input_clear)
        }else{
            compoundDrawables[2]
        }
        //设置图片的显示大小
        mClearDrawable.setBounds(0, 0, mClearDrawable.intrinsicWidth, mClearDrawable.intrinsicHeight)
        onFocusChangeListener = this
        setDrawableVisible(false)

        //监听文本是否发生变化，如果变化就显示图片
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                // A multi-character replacement starting at 0 with the cursor at 0 gets no cursor
                // tracking or icon update.
                if (start == 0 && count > 1 && selectionStart == 0) {
                    return
                } else {
                    // Checking the trimmed text means text made only of whitespace counts as empty
                    // and leaves the icon unchanged.
                    val str = text.toString().trim { it <= ' ' }
                    if (TextUtils.isEmpty(str)) {
                        return
                    }

                    if (before > 0 && count == 0) {
                        // 非增加情况
                        selectPosition = start
                        if (TextUtils.isEmpty(lastString)) {
                            return
                        }
                        // Deleting only a separator leaves the same characters, so the character
                        // before the space is removed instead. For example, "1234 5" with the
                        // space deleted becomes "123 5" here, and afterTextChanged then regroups
                        // it to "1235".
                        if (str == lastString!!.replace(CHAT.toRegex(), "")) {
                            // 由增加空格时删除空格导致，此时需要多删除一个字符
                            val builder = StringBuilder(lastString!!)
                            builder.deleteCharAt(start - 1)
                            selectPosition = start - 1
                            // setText runs this watcher again inside the current callback, and
                            // afterTextChanged reformats the shorter text.
                            setText(builder.toString())
                        }
                    } else {
                        // A block plus its space takes five characters, so the cursor skips the
                        // space that will be inserted. Typing a fifth character into "1234" gives
                        // 4+1=5, and 5%5==0 moves the cursor to 6, the end of "1234 5".
                        selectPosition = if ((start + count) % 5 == 0) start + count + 1 else start + count
                    }
                    if (hasFocus) {
                        setDrawableVisible(if (s.isNotEmpty()) true else false)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                var value = text.toString()
                if (TextUtils.isEmpty(value)) {
                    listener?.textChange("")
                    return
                }
                value = addSpaceByCredit(value)
                lastString = value
                // Text is replaced only when it differs; the replace fires the watcher again, and
                // on that pass the text is already formatted, so it stops.
                if (value != text.toString()) {
                    s.replace(0, s.length, value)
                    try {
                        // The position is clamped to the new length, because a deletion can leave
                        // it past the end.
                        setSelection(Math.min(selectPosition, value.length))
                    }catch (exception: Exception) {}
                }
                listener?.textChange(value)
            }
        })
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if(hasFocus){
            val isVisible = text!!.isNotEmpty()
            if(isVisible){
                setDrawableVisible(true)
            }else{
                setDrawableVisible(false)
            }
        }else{
            setDrawableVisible(false)
        }
    }

    /**
     * 根据是否显示设置图片是否可视
     * @param show
     */
    private fun setDrawableVisible(show: Boolean) {
        val rightDrawable = if (show) mClearDrawable else null
        // Passing back the current start, top and bottom drawables keeps them; only the end slot
        // changes.
        setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                rightDrawable,
                compoundDrawables[3]) //闭坑，把上下左右的图片都带上
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.action){
            MotionEvent.ACTION_UP -> {
                // The check only passes while the icon is showing, so a tap there does nothing
                // when the field is empty or unfocused.
                if(compoundDrawables[2] !=null){
                    // Only a release whose x lies in the strip from width - totalPaddingRight +
                    // paddingRight up to width clears the text.
                    val touchable = event.x > width - totalPaddingRight + paddingRight && (event.x < width)
                    if(touchable){
                        this.setText("")
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 文字改变的事件
     *
     */
    interface TextChangeListener {
        fun textChange(text: String)
    }

    private var listener: TextChangeListener ?= null
    fun setTextChangeListener(listener: TextChangeListener?){
        this.listener = listener
    }

    /**
     * 补充信用码的空格
     * @param content 输入的值
     */
    fun addSpaceByCredit(content: String): String{
        if (TextUtils.isEmpty(content)) {
            return ""
        }
        val contentWithoutSpace = content.replace(CHAT.toRegex(), "")
        if (TextUtils.isEmpty(contentWithoutSpace)) {
            return ""
        }
        val builder = StringBuilder()
        for (i in 1..contentWithoutSpace.length) {
            if (i % 4 == 0 && i != contentWithoutSpace.length) {
                builder.append(contentWithoutSpace[i - 1].toString() + CHAT)
            } else {
                builder.append(contentWithoutSpace[i - 1])
            }
        }
        return builder.toString()
    }

    /**
     * 获取输入的文字
     */
    val inputText: String get() {
        return text.toString().replace(CHAT.toRegex(), "")
    }


}
