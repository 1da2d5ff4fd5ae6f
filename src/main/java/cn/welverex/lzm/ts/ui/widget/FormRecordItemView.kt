/*
 * Displays one submitted form field as a name label plus a single value widget. The widget is
 * chosen by fieldElementCode: a photo grid for 111, a star rating for 112, and plain text for
 * every other code. The layout is inflated into this view during construction, and the lazy child
 * lookups resolve it on first use.
 */
package cn.welverex.lzm.ts.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.bean.FiledSubmitEntity

class FormRecordItemView(context: Context, attr: AttributeSet) : LinearLayout(context, attr) {

    /**
     * The lookups are lazy, so findViewById runs on first access inside bindData, after init has
     * already inflated the children into this view.
     */
    private val tvName by lazy { findViewById<TextView>(R.id.tvName) }
    private val tvValue by lazy { findViewById<TextView>(R.id.tvValue) }
    private val multiPhotoView by lazy { findViewById<MultiPhotoView>(R.id.multiPhotoView) }
    private val ratingBar by lazy { findViewById<LzmRatingBar>(R.id.ratingBar) }

    init {
        LayoutInflater.from(context).inflate(R.layout.ts_view_form_record_item, this, true)
    }

    /**
     * Every branch sets the visibility of all three value widgets, so a recycled item never keeps
     * the widget from its previous binding.
     */
    fun bindData(entity: FiledSubmitEntity) {
        tvName.text = entity.fieldName


        when (entity.fieldElementCode) {
            111 -> { // 图片
                tvValue.visibility = View.GONE
                ratingBar.visibility = View.GONE
                multiPhotoView.visibility = View.VISIBLE
                // A null value is bound as an empty string, not passed through as null.
                multiPhotoView.bindData(entity.value ?: "", 0, false, false)
            }
            112 -> { // 评分
                tvValue.visibility = View.GONE
                multiPhotoView.visibility = View.GONE
                ratingBar.visibility = View.VISIBLE
                ratingBar.canOperate = false
                try {
                    // A null value yields rating 0. A non-integer string such as "4.5" throws
                    // NumberFormatException, which is caught and printed, and the bar keeps
                    // whatever rating it already had.
                    ratingBar.setRating(entity.value?.toInt() ?: 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                multiPhotoView.visibility = View.GONE
                ratingBar.visibility = View.GONE
                tvValue.visibility = View.VISIBLE
                // A null value clears the text.
                tvValue.text = entity.value
            }
        }
    }


}
