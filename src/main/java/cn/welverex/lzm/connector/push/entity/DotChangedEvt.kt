package cn.welverex.lzm.connector.push.entity

/**
 * 红点（未读消息）变化的 EventBus 事件
 */
class DotChangedEvt
