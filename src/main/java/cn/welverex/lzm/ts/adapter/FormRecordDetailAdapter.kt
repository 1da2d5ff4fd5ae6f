/*
 * Shows the fields of a submitted form record as a read-only RecyclerView list. getItemViewType
 * picks a row type from each entry's fieldElementCode and, for image and annex fields, from
 * whether the value is empty. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder passes the entry to that holder's bind. Image and annex fields with no value
 * fall back to the text row, so they show a placeholder dash instead of an empty media view. When
 * transparent is true, each row's background is cleared before binding.
 */
package cn.welverex.lzm.ts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.MultiTipPhotoView
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.bean.FiledSubmitEntity

/**
 * 表单-用户提交的记录详情的适配器
 */
class FormRecordDetailAdapter(private val dataList: List<FiledSubmitEntity>,
                              private val transparent: Boolean) :
        RecyclerView.Adapter<FormRecordDetailAdapter.FormRecordDetailViewHolder>() {

    /**
     * Row type ids returned by getItemViewType and matched in onCreateViewHolder; they only need
     * to be distinct from each other.
     */
    companion object {
        private const val TYPE_DIVIDING: Int = 1    // 分类线
        private const val TYPE_TEXT: Int = 2    // 普通文件：文本等
        private const val TYPE_IMAGE: Int = 3   // 图片
        private const val TYPE_RATING_BAR: Int = 4   // 评分
        private const val TYPE_ADDR: Int = 5   // 省市区+详细地址
        private const val TYPE_ANNEX: Int = 6   // 附件
    }

    /**
     * Example: an entry with code 111 and value "" gives TYPE_TEXT, so the row shows the name and
     * "-". Any code not listed here, for instance 100, also gives TYPE_TEXT.
     */
    override fun getItemViewType(position: Int): Int {
        val fieldSubmitEntity = dataList[position]
        return when {
            // 分割线
            fieldSubmitEntity.fieldElementCode == 901 -> TYPE_DIVIDING
            // 图片
            fieldSubmitEntity.fieldElementCode == 111 -> {
            if (fieldSubmitEntity.value.isNullOrEmpty()) {
                TYPE_TEXT
            } else {
                TYPE_IMAGE
            }
        }
            // 附件
            fieldSubmitEntity.fieldElementCode == 113 -> {
                if (fieldSubmitEntity.value.isNullOrEmpty()) {
                    TYPE_TEXT
                } else {
                    TYPE_ANNEX
                }
            }
            // 地址
            fieldSubmitEntity.fieldElementCode == 114 -> TYPE_ADDR
            // 评分
            fieldSubmitEntity.fieldElementCode == 112 -> TYPE_RATING_BAR
            else -> TYPE_TEXT
        }
    }

    /**
     * Any viewType not matched above, including TYPE_TEXT, gets the text layout and
     * TextViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormRecordDetailViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == TYPE_RATING_BAR -> {
                val itemView: View = inflater.inflate(R.layout.ts_item_form_record_detail_rating_bar, parent, false)
                RatingBarViewHolder(itemView)
            }
            viewType == TYPE_IMAGE -> {
                val itemView: View = inflater.inflate(R.layout.ts_item_form_record_detail_image, parent, false)
                ImageViewHolder(itemView)
            }
            viewType == TYPE_DIVIDING -> {
                val itemView: View = inflater.inflate(R.layout.ts_item_field_dividing_line, parent, false)
                DividerViewHolder(itemView)
            }
            viewType == TYPE_ANNEX -> {
                val itemView: View = inflater.inflate(R.layout.ts_item_form_record_detail_annex, parent, false)
                AnnexViewHolder(itemView)
            }
            viewType == TYPE_ADDR -> {
                val itemView: View = inflater.inflate(R.layout.ts_item_form_record_detail_addr, parent, false)
                AddrHolder(itemView)
            }
            viewType == TYPE_IMAGE -> {
                val itemView: View = inflater.inflate(R.layout.ts_item_form_record_detail_image, parent, false)
                ImageViewHolder(itemView)
            }
            else -> {
                val itemView: View = inflater.inflate(R.layout.ts_item_form_record_detail_text, parent, false)
                TextViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: FormRecordDetailViewHolder, position: Int) {
        // transparent is fixed for the adapter's lifetime, so every row, recycled or new, gets its
        // background cleared the same way.
        if (transparent) {
            holder.itemView.setBackgroundResource(0)
        }
        holder.bind(dataList[position], position)
    }

    /**
     * 记录详情的每一行Item的父类
     */
    abstract class FormRecordDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 数据绑定
         */
        abstract fun bind(entity: FiledSubmitEntity, position: Int)
    }

    /**
     * Text row: shows the field name and the value, or a dash in the secondary color when the
     * value is null or empty.
     */
    internal class TextViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val textColor1: Int
        private val textColor2: Int
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvValue: TextView by lazy { itemView.findViewById<TextView>(R.id.tvValue) }

        /**
         * Colors are resolved once per holder, not on every bind.
         */
        init {
            textColor1 = ContextCompat.getColor(itemView.context, R.color.c4)
            textColor2 = ContextCompat.getColor(itemView.context, R.color.c7)
        }

        override fun bind(entity: FiledSubmitEntity, position: Int) {
            tvName.text = entity.fieldName
            var value = entity.value
            // Both branches set the color because a recycled holder keeps the color left by its
            // previous entry.
            if (value == null || value.isEmpty()) {
                tvValue.setTextColor(textColor2)
                value = "-"
            } else {
                tvValue.setTextColor(textColor1)
            }
            tvValue.text = value
        }
    }

    /**
     * Address row: the value is split on commas, with the first part shown as province and the
     * second as street.
     */
    internal class AddrHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvProvince: TextView by lazy { itemView.findViewById<TextView>(R.id.tvProvince) }
        private val tvStreet: TextView by lazy { itemView.findViewById<TextView>(R.id.tvStreet) }

        override fun bind(entity: FiledSubmitEntity, position: Int) {
            tvName.text = entity.fieldName
            // Example: "A,B,C" gives province "A" and street "B", and "C" is dropped. "A" gives
            // province "A" and an empty street. A null value gives two empty strings.
            val value = entity.value?.split(",") ?: listOf("", "")
            // split always returns at least one element, so this check only guards the null
            // fallback path; the size check on the next line handles a value without a comma.
            tvProvince.text = if (value.isNotEmpty()) value[0] else ""
            tvStreet.text = if (value.size > 1) value[1] else ""
        }
    }

    internal class ImageViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val multiPhotoView: MultiPhotoView by lazy { itemView.findViewById<MultiPhotoView>(R.id.multiPhotoView) }

        override fun bind(entity: FiledSubmitEntity, position: Int) {
            tvName.text = entity.fieldName
            // A null value is passed on as an empty string.
            multiPhotoView.bindData(entity.value ?: "", 0, false, false, null)
        }
    }

    internal class AnnexViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val multiTipPhotoView: MultiTipPhotoView by lazy { itemView.findViewById<MultiTipPhotoView>(R.id.multiTipPhotoView) }

        override fun bind(entity: FiledSubmitEntity, position: Int) {
            tvName.text = entity.fieldName
            // A null value is passed on as an empty string, as in the image row.
            multiTipPhotoView.showImg(entity.value ?: "")
        }
    }

    internal class RatingBarViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val ratingBar: LzmRatingBar by lazy { itemView.findViewById<LzmRatingBar>(R.id.ratingBar) }

        /**
         * Reading ratingBar here forces its lazy lookup when the holder is built. Turning off
         * canOperate keeps the rating display-only for every bind of this holder.
         */
        init {
            ratingBar.canOperate = false
        }

        override fun bind(entity: FiledSubmitEntity, position: Int) {
            tvName.text = entity.fieldName
            // The value must be an integer string. Null gives 0. A non-integer such as "4.5" or
            // "abc" throws NumberFormatException, which is caught below.
            try {
                ratingBar.setRating(entity.value?.toInt() ?: 0)
            } catch (e: Exception) {
                e.printStackTrace()
                // After a parse failure the rating is reset to 0, so a recycled holder does not
                // keep the previous entry's stars.
                ratingBar.setRating(0)
            }
        }
    }

    /**
     * Divider row: the inflated layout draws the line by itself, so bind has nothing to set.
     */
    private class DividerViewHolder(itemView: View) : FormRecordDetailViewHolder(itemView) {

        override fun bind(entity: FiledSubmitEntity, position: Int) {
        }
    }
}
