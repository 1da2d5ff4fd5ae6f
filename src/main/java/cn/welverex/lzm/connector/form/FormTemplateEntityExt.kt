/*
 * Extension helpers that check and normalise a form field before it is submitted. The required and
 * hidden flags decide whether a field is checked at all. Image fields are tested for missing or
 * not-yet-uploaded pictures, and pure-number values are clamped to bounds read from the field's
 * JSON fieldValue by one shared, lazily created Gson.
 */
package cn.welverex.lzm.connector.form

import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.TipPhotoBean
import cn.welverex.lzm.connector.photo.toFeedBackImg

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import java.math.BigDecimal

import org.json.JSONException

fun FormTemplateEntity.required(): Boolean = isRequired == 1

fun FormTemplateEntity.show(): Boolean = isHidden == 0

/**
 * Text and dividing-line elements take no input, so they are never checked, even when flagged as
 * required.
 */
fun FormTemplateEntity.checkRequired(): Boolean =
    fieldElementCode != FieldElementCode.TXT && fieldElementCode != FieldElementCode.DIVIDING_LINE && required() && show()

fun FormTemplateEntity.checkHasInput(): Boolean = notEmpty

/**
 * Rebuilds imgList from the tip photos' picture beans and drops tips that have none; if no
 * pictures remain, the existing imgList is kept unchanged.
 */
fun FormTemplateEntity.convertTipPhotoList() {
    if (fieldElementCode != FieldElementCode.UPLOAD_IMAGE_WITH_TIP) return
    val imgList: List<FeedBackImg>? =
        tipPhotoList?.mapNotNull { it.pictureBean?.toFeedBackImg() }

    if (!imgList.isNullOrEmpty()) {
        if (this.imgList == null) this.imgList = ArrayList()
        this.imgList?.clear()
        this.imgList?.addAll(imgList)
    }
}

/**
 * Returns true, meaning the check fails, when a required and visible image-upload field has a null
 * or empty image list.
 */
fun FormTemplateEntity.checkImg(): Boolean {
    if (!checkRequired()) return false
    if (fieldElementCode != FieldElementCode.IMG_UPLOAD) return false

    return imgList.isNullOrEmpty()
}

/**
 * 检查带有跟进提示的图片，每个提示最少有一组图片
 */
fun FormTemplateEntity.checkTipImage(): Boolean {
    if (!checkRequired()) return false
    if (fieldElementCode != FieldElementCode.UPLOAD_IMAGE_WITH_TIP) return false

    val fieldValue = fieldValue

    // With no stored JSON, no parsed value or no uploader entries there is nothing to compare, so
    // the field passes.
    if (fieldValue.isNullOrEmpty()) return false

    val uploadImgWithTipFieldValue: FormUploadImgWithTipFieldValue? =
        try {
            gson.fromJson(
                this.fieldValue,
                FormUploadImgWithTipFieldValue::class.java
            )
        } catch (e: JSONException) {
            null
        } catch (e: JsonParseException) {
            null
        }

    val uploader: List<String>? = uploadImgWithTipFieldValue?.uploader

    if (uploader == null || uploader.isEmpty()) return false

    // 检查是否每个跟进项都有图片
    val item: TipPhotoBean? =
        tipPhotoList?.firstOrNull { !it.tip.isNullOrEmpty() && it.pictureBean?.path.isNullOrEmpty() }

    // A tip that has text but no picture path makes the field fail at once.
    if (item != null) return true

    // Elvis binds tighter than !=, so a null tip list counts as 0; for example, 3 uploader entries
    // against 2 tips returns true.
    return uploader.size != tipPhotoList?.size ?: 0
}

/**
 * Returns true at the first image not yet uploaded; convert refreshes imgList from the tip photos
 * before the scan.
 */
fun FormTemplateEntity.waitUpload(convert: Boolean = false): Boolean {
    if (convert) convertTipPhotoList()
    if (isImg) imgList?.forEach {
        if (!it.isUploaded) {
            return true
        }
    }
    return false
}

val FormTemplateEntity.isImg: Boolean
    get() = fieldElementCode == FieldElementCode.IMG_UPLOAD || fieldElementCode == FieldElementCode.UPLOAD_IMAGE_WITH_TIP

/**
 * 数字类型的值超出范围时，限制在最小值和最大值之间
 */
fun FormTemplateEntity.checkNumber() {
    if (this.fieldElementCode != FieldElementCode.PURE_NUMBER) return
    val value = this.value
    if (value.isNullOrEmpty()) return
    // Any parse or conversion failure, including a null fieldValue, is swallowed and leaves value
    // unchanged.
    try {
        val numberValueEntity =
            gson.fromJson<NumberValueEntity>(
                this.fieldValue,
                object : TypeToken<NumberValueEntity?>() {}.type
            )
        // For example, with min 0, max 100 and value "150", numberType 1 writes "100", and any
        // other numberType writes "100.0".
        val valueNb = BigDecimal(value)
        if (valueNb < BigDecimal(numberValueEntity.minValue.toString())) {
            this.value =
                if (numberValueEntity.numberType == 1) numberValueEntity.minValue.toInt()
                    .toString() else numberValueEntity.minValue.toFloat().toString()
        } else if (valueNb > BigDecimal(numberValueEntity.maxValue.toString())) {
            this.value =
                if (numberValueEntity.numberType == 1) numberValueEntity.maxValue.toInt()
                    .toString() else numberValueEntity.maxValue.toFloat().toString()
        }
    } catch (ignore: Exception) {
    }
}

private val gson: Gson by lazy { Gson() }
