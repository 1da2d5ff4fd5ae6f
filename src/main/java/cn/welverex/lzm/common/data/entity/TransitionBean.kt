/*
 * Mutable holder of an image url and a list position for shared-element transitions.
 */
package cn.welverex.lzm.common.data.entity

/**
 * 共享元素转场名的内容
 */
class TransitionBean {
    var url: String? = null
    var position: Int = 0
}
