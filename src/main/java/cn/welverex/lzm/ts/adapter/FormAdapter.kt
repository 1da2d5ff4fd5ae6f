/*
 * Builds a multi-type RecyclerView adapter for FormTemplateEntity rows by registering one item
 * delegate per field kind on MultiItemTypeAdapter. The constructor resolves a single accent color
 * once and hands it, with the context, to every delegate, so all rows share that color. The
 * pickPhoto callback goes only to the two image-upload delegates, which call it with a picture
 * limit, the current pictures and a result receiver. Each delegate decides which rows it renders
 * when the base adapter asks for a row's view type.
 */
package cn.welverex.lzm.ts.adapter

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.delegate.FieldDividingLineDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldEmptyDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldFamilyAddressDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldImgUploadDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldImgUploadWithTipDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldMultiEtDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldMultiSelectDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldPureNumberDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldRatingBarDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldSelectDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldSingleEtDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldTimeSelectDelegate
import cn.welverex.lzm.ts.adapter.delegate.FieldTxtDelegate
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

/**
 * <pre>
 *   des  : 表单适配器
 * </pre>
 */
class FormAdapter(
        val context: Context,
        data: List<FormTemplateEntity>,
        @ColorRes colorRes: Int,
        pickPhoto: (maxPic: Int, pictures: List<PickMediaUtil.PictureBean>, result: PickMediaUtil.PictureResult) -> Unit
) : MultiItemTypeAdapter<FormTemplateEntity>(context, data) {
    /**
     * Registration runs in the constructor, so the set of delegates is fixed for the adapter's
     * lifetime; addItemViewDelegate returns the adapter, which lets the calls chain.
     */
    init {
        // 颜色资源无效时使用默认颜色
        val color = try {
            // getColor throws when colorRes does not name a color resource, for example when 0 is
            // passed.
            ContextCompat.getColor(context, colorRes)
        } catch (e: Exception) {
            // Any exception falls back to c11, so a bad resource id changes the color instead of
            // failing construction.
            ContextCompat.getColor(context, R.color.c11)
        }
        //段落文本
        addItemViewDelegate(
                FieldTxtDelegate(context, color)).addItemViewDelegate(
                FieldSingleEtDelegate(context, color)).addItemViewDelegate(
                FieldMultiEtDelegate(context, color)).addItemViewDelegate(
                FieldSelectDelegate(context, color)).addItemViewDelegate(
                FieldMultiSelectDelegate(context, color)).addItemViewDelegate(
                FieldTimeSelectDelegate(context, color)).addItemViewDelegate(
                FieldPureNumberDelegate(context, color)).addItemViewDelegate(
                FieldImgUploadDelegate(context, color,pickPhoto)).addItemViewDelegate(
                FieldRatingBarDelegate(context, color)).addItemViewDelegate(
                FieldFamilyAddressDelegate(context, color)).addItemViewDelegate(
                FieldImgUploadWithTipDelegate(context, color,pickPhoto)).addItemViewDelegate(
                FieldDividingLineDelegate(context, color)).addItemViewDelegate(
                FieldEmptyDelegate(context, color))
    }
}
