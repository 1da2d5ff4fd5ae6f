/*
 * Renders a form field with element code 111 as an image upload row backed by a MultiPhotoView,
 * capped by a maxNum read from the field's JSON config. Tapping add first restores this row's
 * item, position, holder and limit into the shared fields. addImageListener then asks pickPhoto
 * for a selection. The result replaces the item's image list and re-runs convert on the captured
 * holder to redraw the row.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.toFeedBackImgList
import cn.welverex.lzm.connector.photo.toPictureBeanList
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.json.JSONObject

class FieldImgUploadDelegate(
    val context: Context,
    private val color: Int,
    private val pickPhoto: (maxNum: Int, imageUrls: List<PickMediaUtil.PictureBean>, callback: PickMediaUtil.PictureResult) -> Unit
) : ItemViewDelegate<FormTemplateEntity> {
    internal var t: FormTemplateEntity? = null

    /**
     * Stays -1 until the first bind; addImageListener does nothing while it is negative.
     */
    internal var pos = -1

    internal var holder: ViewHolder? = null

    internal var maxImageNum = 9

    override fun getItemViewLayoutId() = R.layout.ts_item_field_img_upload

    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        this.t = t
        this.pos = position
        this.holder = holder

        val view = holder.getView<TextView>(R.id.tvTitle)
        view.setFormTitle(t)

        (holder.getView<LinearLayout>(R.id.llContent)).setBackgroundColor(color)

        // A missing, malformed or non-integer maxNum falls back to 9, and zero or a negative value
        // also becomes 9. For example, maxNum 3 gives 3.
        maxImageNum = runCatching {
            val fieldValue = JSONObject(t.fieldValue ?: "")
            fieldValue["maxNum"] as Int
        }.getOrDefault(9).let {
            if (it <= 0) 9 else it
        }

        holder.getView<TextView>(R.id.tvTip).text = "*最多可上传${maxImageNum}张"

        val imageList = t.imgList ?: arrayListOf<FeedBackImg>()
        val boundMax = maxImageNum
        holder.getView<MultiPhotoView>(R.id.multiPhotoView)
            .bindData(imageList, maxImageNum, true, true) {
                this.t = t
                this.pos = position
                this.holder = holder
                this.maxImageNum = boundMax
                addImageListener()
            }

        // The field counts as filled only when it holds at least one image.
        t.notEmpty = t.imgList?.isNotEmpty() == true
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int) =
        item.fieldElementCode == 111

    /**
     * Reads the shared fields, which the add callback has just set from the tapped row.
     */
    private val addImageListener = {
        if (pos >= 0) {
            t?.let { feedBackTemplateBean ->
                val boundHolder = holder
                // Captured now so the result redraws this row even if a later bind changes holder
                // and pos first.
                val boundPos = pos
                val resultBack = object : PickMediaUtil.PictureResult {
                    override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                        val imageList = feedBackTemplateBean.imgList ?: arrayListOf()
                        // The returned selection replaces the whole list instead of being
                        // appended; the picker is handed the current images below.
                        imageList.clear()
                        imageList.addAll(pathList.toFeedBackImgList())
                        feedBackTemplateBean.imgList = imageList
                        boundHolder?.run {
                            // Re-binding refreshes the photos and recomputes notEmpty from the new
                            // list.
                            convert(this, feedBackTemplateBean, boundPos)
                        }

                    }
                }
                pickPhoto(maxImageNum, feedBackTemplateBean.imgList.toPictureBeanList() ?: emptyList(), resultBack)
            }
        }
    }
}
