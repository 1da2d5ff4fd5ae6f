/*
 * Relative endpoint path that FaceService uses for both reading and replacing the face image
 * record.
 */
package cn.welverex.lzm.face1.const_

object ApiUrl {

    const val FACE_IMAGE_RECORD = "business/v1/user/users/faceImage"
}
