/*
 * A labelled row that shows a title and a content string. It reads both from the info_title and
 * info_content XML attributes, then inflates its own layout into itself. The attributes are read
 * before initView so their values can be applied to the TextViews. The two setters later update
 * both the stored value and the TextView shown.
 */
package cn.welverex.lzm.parking.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.parking.R

/**
 * 用于展示发票信息的item，包含标题和内容
 */
class InvoiceInfoItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int = 0): RelativeLayout(context, attrs, defStyleAttr) {
    private var title: String ?= null
    private var content: String ?= null
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.InvoiceInfoItemView)
        title = array.getString(R.styleable.InvoiceInfoItemView_info_title)
        content = array.getString(R.styleable.InvoiceInfoItemView_info_content)
        array.recycle()
        initView()
    }

    private fun initView() {
        // Passing true attaches the inflated children directly to this RelativeLayout, so
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_invoice_info_item, this, true)
        setBackgroundColor(ContextCompat.getColor(context, R.color.c11))
        tvTitle = findViewById(R.id.tvTitle)
        tvContent = findViewById(R.id.tvContent)
        tvTitle.text = title
        tvContent.text = content
    }

    fun setTitle(title: String) {
        this.title = title
        tvTitle.text = title
    }

    fun setContent(content: String) {
        this.content = content
        tvContent.text = content
    }
}
