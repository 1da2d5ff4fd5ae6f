/*
 * Defines the EventBus event, an action string with optional data, plus a shorthand for events
 * without data.
 */
package cn.welverex.lzm.connector.event

/**
 * EventBus 事件：[action] 区分事件，[data] 为附带数据
 */
open class BaseEvent<T>(val action: String, val data: T? = null) {

    override fun toString(): String {
        return "BaseEvent(action='$action', data=$data)"
    }
}

/**
 * 不带数据的事件，如 `BaseEvent("getui")`
 */
fun BaseEvent(action: String): BaseEvent<Any> = BaseEvent<Any>(action, null)
