/*
 * Holds one shared string constant for the face module.
 */
package cn.welverex.lzm.face1.config

object Config {

    const val SP_FACE_RECORD_URL = "spFaceRecord01"
}
