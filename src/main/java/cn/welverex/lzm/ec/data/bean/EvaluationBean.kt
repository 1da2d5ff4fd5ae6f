/*
 * Holds the evaluation draft for one ordered goods item: fixed goods and display fields, plus
 * praise and separate positive and negative tag, text and media buffers that the EvaluationBeanKt
 * extensions pick by praise.
 */
package cn.welverex.lzm.ec.data.bean

import cn.welverex.lzm.connector.photo.PickMediaUtil

/**
 * Switching praise leaves the other side's buffers intact, so earlier edits come back when
 * switching back.
 */
data class EvaluationBean(
        val goodsId: Int,
        val orderDetailId: Int,
        val skuId: Int,
        val iconUrl: String,
        val name: String,
        val specifications: String, // 商品明细选择的规格以、连接成字符串

        var praise: Boolean? = null, // 去评论时，用户选择的好评差评
        val tag: EvaluationTagBean, // 该商品的评论标签信息
        // 组装提交的数据请求所需，被选中的标签与用户编辑的评论
        var selectPositives: MutableList<EvaluationTagEntity> = mutableListOf(),
        var selectNegatives: MutableList<EvaluationTagEntity> = mutableListOf(),
        var editPositives: String? = null,
        var editNegatives: String? = null,
        // 组装提交的数据请求所需，用户添加的图片/视频信息
        var imagePositives: MutableList<PickMediaUtil.PictureBean> = mutableListOf(),
        var imageNegatives: MutableList<PickMediaUtil.PictureBean> = mutableListOf(),
        // 上传图片、视频生成的地址以、连接字符串
        var uploadImageString: String = ""
)
