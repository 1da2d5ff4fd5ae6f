/*
 * Forwards activity resume and pause to a UmengEventService that ARouter finds by type. With no
 * provider, both calls do nothing.
 */
package cn.welverex.lzm.common.connector

import android.content.Context

import cn.welverex.lzm.common.util.ARouterUtil

object UmengAgentHelper {
    /**
     * The lookup runs once, and a null result stays cached, so it is never retried.
     */
    val service: UmengEventService? by lazy {
        createUmengEventService()
    }

    /**
     * The UmengEventService provider found by type, or null.
     */
    private fun createUmengEventService(): UmengEventService? {
        return try {
            ARouterUtil.aRouter.navigation(UmengEventService::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun onResume(context: Context) {
        service?.onResume(context)
    }

    fun onPause(context: Context) {
        service?.onPause(context)
    }
}
