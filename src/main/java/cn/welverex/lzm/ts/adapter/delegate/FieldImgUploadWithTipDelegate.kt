/*
 * Binds an image-upload form field whose settings arrive as JSON in the entity's fieldValue, and
 * shows it in a recycled list row. convert parses that JSON with Gson. The parsed action list
 * decides whether a sample button and a download button appear. The uploader list seeds the
 * tip-photo slots that MultiTipPhotoView renders. A content-change callback recomputes t.notEmpty
 * from the slots stored on the entity. The two click listeners are shared by all rows and read
 * their payload from the view tag set during binding. One opens a SampleDialog, the other fires an
 * ACTION_VIEW intent.
 */
package cn.welverex.lzm.ts.adapter.delegate

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.FormUploadImgWithTipFieldValue
import cn.welverex.lzm.connector.photo.MultiTipPhotoView
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.TipPhotoBean
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.setFormTitle
import cn.welverex.lzm.ts.dialog.SampleDialog

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The color is painted behind the row content, and pickPhoto is handed straight to the multi-photo
 * view for choosing pictures.
 */
class FieldImgUploadWithTipDelegate(
    private val context: Context,
    @ColorInt private val color: Int,
    private val pickPhoto: (
        selectMax: Int,
        selectedList: List<PickMediaUtil.PictureBean>,
        result: PickMediaUtil.PictureResult
    ) -> Unit
) : ItemViewDelegate<FormTemplateEntity> {
    private val gson: Gson by lazy { Gson() }
    /**
     * Built once on first use and reused for every bound row.
     */
    private val sampleDrawable: Drawable by lazy {
        toDrawable(R.drawable.ts_svg_form_sample, context, R.color.c1)
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.ts_form_field_img_upload_with_tip
    }

    @SuppressLint("NewApi")
    override fun convert(holder: ViewHolder, t: FormTemplateEntity, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        val llContent = holder.getView<LinearLayout>(R.id.llContent)
        llContent.setBackgroundColor(color)
        val tvSample = holder.getView<TextView>(R.id.tvSample)
        val tvDownload = holder.getView<TextView>(R.id.tvDownload)
        val multiPhotoView = holder.getView<MultiTipPhotoView>(R.id.multiPhotoView)
        val llBtn = holder.getView<LinearLayout>(R.id.llBtn)
        val flexLayout = holder.getView<FlexboxLayout>(R.id.flexLayout)
        tvTitle.setFormTitle(t)

        // Rows are recycled, so both buttons are hidden first and only the actions present in this
        // entity's config show them again.
        tvSample.visibility = View.GONE
        tvDownload.visibility = View.GONE
        // Malformed JSON gives null, which leaves both buttons and the photo view hidden.
        val fieldValue: FormUploadImgWithTipFieldValue? = try {
            gson.fromJson(t.fieldValue ?: "", FormUploadImgWithTipFieldValue::class.java)
        } catch (e: Exception) {
            null
        }
        multiPhotoView.setOnContentChange {
            // With no uploader slots configured, the field counts as filled.
            if (fieldValue?.uploader.isNullOrEmpty()) {
                t.notEmpty = true
                return@setOnContentChange
            }
            // an entry that has a tip but no picture yet
            val empty =
                t.tipPhotoList?.firstOrNull { !it.tip.isNullOrEmpty() && it.pictureBean?.path.isNullOrEmpty() }
            // Example: 3 uploader entries and 3 tip photos, all with paths, gives true. One tipped
            // entry without a path gives false. So does 3 uploaders against 2 tip photos.
            t.notEmpty =
                !(empty != null || (fieldValue?.uploader?.size ?: 0) != (t.tipPhotoList?.size ?: 0))
        }
        // Unknown action names are ignored; a repeated name overwrites the earlier button text and
        // payload.
        fieldValue?.action?.forEach { action ->
            when (action.name) {
                "view" -> {
                    tvSample.visibility = View.VISIBLE
                    tvSample.text = action.title
                    // The tag carries the payload to the shared sampleClickListener.
                    tvSample.tag = action.data
                    tvSample.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        sampleDrawable,
                        null
                    )
                    tvSample.setOnClickListener(sampleClickListener)
                }
                "download" -> {
                    tvDownload.visibility = View.VISIBLE
                    tvDownload.text = action.title
                    tvDownload.tag = action.data
                    tvDownload.setOnClickListener(downloadClickListener)
                }
            }
        }
        if (!fieldValue?.uploader.isNullOrEmpty()) {
            multiPhotoView.visibility = View.VISIBLE
            val tipPhotoList = t.tipPhotoList
            if (tipPhotoList.isNullOrEmpty()) {
                // Seeded only when the entity has no list yet, so pictures already picked survive
                // rebinding; fieldValue is non-null here because of the check above.
                t.tipPhotoList = fieldValue?.uploader!!.map { TipPhotoBean(it) }
            }
            multiPhotoView.bind(t.tipPhotoList!!, true, pickPhoto)
        } else {
            multiPhotoView.visibility = View.GONE
        }

        // Example: no actions gives 0, one gives 15dp, two or more give 12dp of top padding.
        val llBtnPaddingTop = when (fieldValue?.action?.size ?: 0) {
            0 -> 0
            1 -> dp2px(context, 15)
            else -> dp2px(context, 12)
        }
        var tvTitlePaddingEnd = dp2px(context, 10)
        // When the flexbox has wrapped onto several lines, the buttons sit below the title, so the
        // title's end padding is dropped and a fixed 8dp top padding is used.
        if (flexLayout.flexLines.size > 1) {
            tvTitlePaddingEnd = 0
            llBtn.setPadding(0, dp2px(context, 8), 0, 0)
        } else {
            llBtn.setPadding(0, llBtnPaddingTop, 0, 0)
        }
        tvTitle.setPadding(
            tvTitle.paddingStart,
            tvTitle.paddingTop,
            tvTitlePaddingEnd,
            tvTitle.paddingBottom
        )
    }

    override fun isForViewType(item: FormTemplateEntity, position: Int): Boolean {
        return item.fieldElementCode == 113//自定义表单图片上传辅助字段
    }

    //样例按钮点击监听
    private val sampleClickListener = View.OnClickListener lit@{ v ->
        val data = v.tag as? String ?: return@lit
        // Without a FragmentActivity context the click does nothing.
        val fragmentManager = (context as? FragmentActivity)?.supportFragmentManager
            ?: return@lit
        val tag = cn.welverex.lzm.ts.dialog.SampleDialog::class.java.simpleName
        // An existing dialog under the same tag is removed synchronously before a new one is
        // shown.
        val f = fragmentManager.findFragmentByTag(tag) as? SampleDialog
        if (f != null) {
            fragmentManager.beginTransaction().run {
                remove(f)
                commitNowAllowingStateLoss()
            }
        }
        SampleDialog().show(fragmentManager, tag, data)
    }

    //下载按钮点击监听
    private val downloadClickListener = View.OnClickListener lit@{ v ->
        val url = v.tag as? String ?: return@lit
        val downloadIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK lets startActivity work when context is not an Activity.
        downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // When no app can handle the URL, the exception is swallowed and nothing happens.
            context.startActivity(downloadIntent)
        } catch (e: ActivityNotFoundException) {
        }
    }

}
