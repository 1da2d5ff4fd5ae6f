package cn.welverex.lzm.ts

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.testing.waitUntil

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Logs in the user the backend stand-in knows. */
fun logIn() {
    ITokenProviderHelper.saveToken("token-13800000000")
    SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
}

/** Builds the screen the app just started (through ARouter or startActivity). */
fun <T : Activity> started(type: Class<T>): T =
    Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().visible().get()

fun <T> LiveData<Resource<T>>.await(): Resource<T> {
    var last: Resource<T>? = null
    observeForever { last = it }
    waitUntil("the reply") { last?.state == ResourceState.Success || last?.state == ResourceState.Failure }
    return last!!
}

/** The first view under root showing exactly text, or null. */
fun View.findText(text: String): TextView? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
    return null
}

/** Lays a detached view tree (e.g. a popup's content) out at phone size. */
fun View.layOut() {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1500)
}
