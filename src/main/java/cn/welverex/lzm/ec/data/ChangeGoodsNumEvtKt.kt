/*
 * Extension that wraps the event in a BaseEvent keyed "goods_num_change" and posts it on the
 * default EventBus.
 */
@file:JvmName("ChangeGoodsNumEvtKt")

package cn.welverex.lzm.ec.data

import cn.welverex.lzm.connector.event.BaseEvent
import org.greenrobot.eventbus.EventBus

fun ChangeGoodsNumEvt.post() = EventBus.getDefault().post(BaseEvent(
        "goods_num_change",this))

/**
 * Both functions would compile to the same static post signature, so this one is exposed as
 * postOf.
 */
@JvmName("postOf")
fun post(evt: ChangeGoodsNumEvt) = evt.post()
