/*
 * Face image record; faceImage is an empty string when constructed without an argument.
 */
package cn.welverex.lzm.face1.data.bean

data class FaceImgRecordBean(
        val faceImage: String = ""
)
