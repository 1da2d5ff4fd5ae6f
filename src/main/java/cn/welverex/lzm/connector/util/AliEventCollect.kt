/*
 * Reports custom events and user account changes to the MAN analytics service, fetching the
 * service again on every call rather than holding it.
 */
package cn.welverex.lzm.connector.util

import com.alibaba.sdk.android.man.MANHitBuilders
import com.alibaba.sdk.android.man.MANServiceProvider

object AliEventCollect {
    /**
     * The lambda runs on the builder before build(), so callers can attach properties; the default
     * adds none.
     */
    fun collect(eventId: String?, build: MANHitBuilders.MANCustomHitBuilder.() -> Unit = {}) {
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        build(builder)
        MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build())
    }

    fun userRegister(usernick: String) {
        MANServiceProvider.getService().manAnalytics.userRegister(usernick)
    }

    fun login(usernick: String, userId: String) {
        MANServiceProvider.getService().manAnalytics.updateUserAccount(usernick, userId)
    }

    fun logout() {
        // Logout is sent as an account update with an empty nickname and user ID.
        MANServiceProvider.getService().manAnalytics.updateUserAccount("", "")
    }
}
