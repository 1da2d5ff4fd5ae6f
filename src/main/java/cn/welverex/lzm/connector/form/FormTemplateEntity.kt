/*
 * Describes one template field: fixed template attributes are vals, including the integer
 * fieldElementCode. Mutable vars carry the user's input (value, images, tip photos, address parts,
 * notEmpty). imgList starts as an empty ArrayList, while the other input vars start null or false.
 */
package cn.welverex.lzm.connector.form

import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.TipPhotoBean
import java.io.Serializable

data class FormTemplateEntity(
        val fieldElementCode: Int,
        val fieldElementId: Int,
        val fieldName: String,
        val fieldTip: String,
        val fieldId: String,
        val fieldValue: String?,
        val isHidden: Int,
        val isRequired: Int,
        val oindex: Int,
        val remark: String? = null,

        var value: String? = null, //输入或者选择的值

        var imgList: MutableList<FeedBackImg>? = ArrayList(),

        var tipPhotoList: List<TipPhotoBean>? = null, // 标注图

        var addressProvince: String? = null, //住址-省
        var addressDetail: String? = null, //住址详情

        var notEmpty: Boolean = false

) : Serializable
