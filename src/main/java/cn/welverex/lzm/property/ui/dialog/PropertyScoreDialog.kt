/*
 * Presents a dialog where the user gives a property service a star rating and an optional comment
 * of up to 100 characters, with a live n/100 counter. Submitting sends the score and content as
 * JSON through PropertyVm. On success it shows a toast, passes the score to the listener and
 * dismisses; on failure it re-enables the submit button. Open it with this class's show so
 * propertyId and the listener are set first.
 */
package cn.welverex.lzm.property.ui.dialog

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.google.gson.Gson

import kotlinx.android.synthetic.main.dialog_property_score.view.*

/**
 * @desc 物业服务评价 dialog
 */
class PropertyScoreDialog : DialogFragment() {

    // propertyId and listener are assigned only in show(). propertyId stays 0 if the dialog is
    // opened through the base show.
    private var propertyId: Int = 0
    private var listener: ((score: Int) -> Unit)? = null
    private var score: Int = 0  // 评分

    private val propertyVm: PropertyVm by lazy {
        ViewModelProviders.of(this).get(
            PropertyVm::class.java
        )
    }
    private val gson: Gson by lazy { Gson() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_property_score, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 评价最多输入 100个字符
        this.view!!.edt_property_score.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        this.view!!.tvLimit.text = "0/100"
        this.view!!.edt_property_score.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                // Typing 12 characters makes the counter read 12/100. The length filter stops it
                // at 100/100.
                this@PropertyScoreDialog.view!!.tvLimit.text = "${content.length}/100"
            }
        })

        this.view!!.tv_property_score_submit.setOnClickListener {

            // 评分是否填写
            if (this.view!!.rb_property_score.rating < 1) {
                // Any rating below 1, including 0 or half a star, stops the submit with a toast.
                toast("还未评分")
                return@setOnClickListener
            }

            // Disabling the button blocks repeat submissions while the request is pending.
            // onScoreComplete re-enables it only on failure.
            this.view!!.tv_property_score_submit.isEnabled = false

            // 提交评价
            score()
        }
    }

    override fun onResume() {
        // The width is 90% of the screen, e.g. 972px on a 1080px screen, while the height wraps
        // the content.
        val w = (requireContext().getScreenWidth() * 0.9).toInt()
        val h = requireContext().getScreenHeight()
        dialog?.window?.setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT)
        super.onResume()
    }

    /**
     * 评分
     */
    private fun score() {
        val json: MutableMap<String, Any> = HashMap()
        // 评分
        score = view!!.rb_property_score.rating.toInt()
        // The rating is truncated to an integer, so 3.5 stars is sent as 3. The value is also kept
        // in score for the listener.
        json["score"] = score
        // 内容
        if (!TextUtils.isEmpty(view!!.edt_property_score.text)) {
            json["content"] = view!!.edt_property_score.text.toString()
        }
        // The observer follows this fragment's lifecycle. Only Success and Failure act; any other
        // state is ignored.
        propertyVm.loadYlhPropertyServiceScore(propertyId, gson.toJson(json)).observe(this, object : Observer<Resource<Map<String, Any>>> {
            override fun onChanged(r: Resource<Map<String, Any>>) {
                when (r.state) {
                    ResourceState.Success -> {
                        onScoreComplete(true)
                    }
                    ResourceState.Failure -> {
                        onScoreComplete(false)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun onScoreComplete(isSuccess: Boolean) {
        if (isSuccess) {
            requireContext().toast("评价成功！")
            listener?.invoke(score)
            // dismissAllowingStateLoss closes the dialog even after the host state was saved,
            // instead of throwing.
            dismissAllowingStateLoss()
        } else {
            view!!.tv_property_score_submit.isEnabled = true
        }
    }

    /**
     * 显示对话框
     *
     * @param manager    FragmentManager
     * @param tag        标记
     * @param propertyId 评价对象ID
     * @param listener   结果回调
     */
    fun show(manager: FragmentManager, tag: String?, propertyId: Int, listener: ((score: Int) -> Unit)) {
        this.propertyId = propertyId
        this.listener = listener
        super.show(manager, tag)
    }


}
