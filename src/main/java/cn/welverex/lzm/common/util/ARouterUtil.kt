/*
 * Wraps ARouter navigation in static helpers that all take the same path: build a Postcard from a
 * route path, optionally fill it, then call navigation on it. Extras come either from a Postcard
 * lambda or from a vararg list read as key, value pairs. Some overloads also set intent flags,
 * transition animations or a NavigationCallback. Each overload that takes a nullable Context or
 * Activity returns early when it is null, before the postcard is built. One lazily fetched ARouter
 * instance, held in the companion, backs every call.
 */
package cn.welverex.lzm.common.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter

import java.io.Serializable

/**
 * 根据路径跳转页面（ARouter封装）
 *
 * @see ARouter
 */
class ARouterUtil private constructor() {
    /**
     * aRouter comes from ARouter.getInstance() on first use, so ARouter has to be initialised
     * before any helper here runs.
     */
    companion object {
        /**
         * The aRouter getter, the ARouter getter and getARouter() would all compile to a JVM
         * method named getARouter, so the two getters are given other JVM names.
         */
        @get:JvmName("aRouter")
        val aRouter: ARouter by lazy { com.alibaba.android.arouter.launcher.ARouter.getInstance() }

        /**
         * Function form of the same lazy instance for Java callers.
         */
        fun getARouter(): ARouter = aRouter

        /**
         * Alias that carries the class's own name and returns the same lazy instance.
         */
        @get:JvmName("aRouterAlias")
        val ARouter: ARouter get() = aRouter

        /**
         * 按类型查找服务，没有时为 null
         */
        inline fun <reified T> navigationService(): T? = aRouter.navigation(T::class.java)

        /**
         * Returns whatever ARouter yields for the path when no caller context is given, such as a
         * provider or fragment instance; navigationAs casts this result.
         */
        fun navigation(path: String?): Any? {
            return aRouter.build(path).navigation()
        }

        /**
         * [navigation] cast to [T]; null when the path gives nothing or something else.
         */
        @JvmName("navigationAs")
        inline fun <reified T> navigation(path: String?): T? = navigation(path) as? T

        /**
         * The navigation result is dropped here, so callers that need a value should use the
         * Any?-returning overloads.
         */
        fun navigation(context: Context, path: String) {
            aRouter.build(path).navigation(context)
        }

        /**
         * 带参数返回结果
         * @param activity
         * @param path
         * @param requestCode 请求码
         * @param putExtra 添加数据
         */
        fun navigation(activity: Activity?, path: String, requestCode: Int, putExtra: Postcard.() -> Unit = {}) {
            // A null activity skips both the putExtra block and navigation, so nothing is started
            // for requestCode.
            if (activity == null) return
            val postcard = aRouter.build(path)
            // putExtra runs before navigating, so any extras, flags or transitions it sets go with
            // the request; navigating with an Activity and requestCode starts the target for a
            // result.
            putExtra.invoke(postcard)
            postcard.navigation(activity, requestCode)
        }

        /**
         * @param context
         * @param path
         * @param putExtra 添加数据
         * @return postcard.navigation(context)的返回结果
         */
        fun navigation(context: Context?, path: String?, putExtra: Postcard.() -> Unit): Any? {
            // A null context returns null without running putExtra; otherwise the result is
            // whatever navigation gives, such as a fragment instance for a fragment route.
            if (context == null) return null
            val postcard = aRouter.build(path)
            putExtra.invoke(postcard)
            return postcard.navigation(context)
        }

        fun navigation(context: Context?, path: String?, navigationCallback: NavigationCallback) {
            // With a null context navigation is never attempted, so the callback is not called at
            // all.
            if (context == null) return
            aRouter.build(path).navigation(context, navigationCallback)
        }

        /**
         * 带表单数据的跳转。
         * @param context 跳转的所在页面，null表示跳转失败
         * @param path 路由地址
         * @param objects 表单数据，奇数位为键，偶数位为对应值。例：key, value, key, value
         */
        fun navigation(context: Context?, path: String?, vararg objects: Any) {
            // A null context drops the call before the postcard is built.
            if (context == null) return
            val postcard = aRouter.build(path)
            // Pairs are used only when the count is even: ("id", 5, "name", "a") adds
            // withInt("id", 5) and withString("name", "a"), while an odd count such as ("id", 5,
            // "name") adds no extras at all and still navigates.
            if (objects.size % 2 == 0) {
                val pairCount = objects.size / 2
                for (i in 0 until pairCount) {
                    // toString lets any object act as a key, so a key of 7 becomes "7".
                    val key = objects[i * 2].toString()
                    val value = objects[i * 2 + 1]
                    // Branch order decides the extra type: String and the boxed numbers are also
                    // Serializable, so they are matched first. Other types such as Short or
                    // ArrayList fall to withSerializable, and a value that is neither Parcelable
                    // nor Serializable goes to withObject.
                    when (value) {
                        is String -> {
                            postcard.withString(key, value)
                        }
                        is Int -> {
                            postcard.withInt(key, value)
                        }
                        is Long -> {
                            postcard.withLong(key, value)
                        }
                        is Float -> {
                            postcard.withFloat(key, value)
                        }
                        is Double -> {
                            postcard.withDouble(key, value)
                        }
                        is Boolean -> {
                            postcard.withBoolean(key, value)
                        }
                        is Parcelable -> {
                            // Bundle is tested inside the Parcelable branch because every Bundle
                            // is Parcelable and would otherwise be stored with withParcelable.
                            when (value) {
                                is Bundle -> postcard.withBundle(key, value)
                                else -> postcard.withParcelable(key, value)
                            }
                        }
                        is Serializable -> {
                            postcard.withSerializable(key, value)
                        }
                        else ->
                            postcard.withObject(key, value)
                    }
                }
            }
            // Navigates whether or not any extras were added.
            postcard.navigation(context)
        }

        /**
         * 带表单数据的跳转。
         * @param context
         * @param flag
         * @param path 路由地址
         * @param objects 表单数据，奇数位为键，偶数位为对应值。例：key, value, key, value
         */
        fun navigation(context: Context?, flag: Int, path: String?, vararg objects: Any) {
            // Same rules as the plain vararg overload, with flag added.
            if (context == null) return
            val postcard = aRouter.build(path)
            // Same even-count rule and type mapping as the overload above; a change to one mapping
            // should be made in every vararg overload.
            if (objects.size % 2 == 0) {
                val pairCount = objects.size / 2
                for (i in 0 until pairCount) {
                    val key = objects[i * 2].toString()
                    val value = objects[i * 2 + 1]
                    when (value) {
                        is String -> {
                            postcard.withString(key, value)
                        }
                        is Int -> {
                            postcard.withInt(key, value)
                        }
                        is Long -> {
                            postcard.withLong(key, value)
                        }
                        is Float -> {
                            postcard.withFloat(key, value)
                        }
                        is Double -> {
                            postcard.withDouble(key, value)
                        }
                        is Boolean -> {
                            postcard.withBoolean(key, value)
                        }
                        is Parcelable -> {
                            when (value) {
                                is Bundle -> postcard.withBundle(key, value)
                                else -> postcard.withParcelable(key, value)
                            }
                        }
                        is Serializable -> {
                            postcard.withSerializable(key, value)
                        }
                        else ->
                            postcard.withObject(key, value)
                    }
                }
            }

            // flag is applied after the extras and becomes the intent flags of the started
            // activity, for example Intent.FLAG_ACTIVITY_CLEAR_TOP.
            postcard.withFlags(flag)
            postcard.navigation(context)
        }

        /**
         * 带表单数据的跳转
         *
         * @param context
         * @param enterAnim
         * @param exitAnim
         * @param path 路由地址
         * @param objects 表单数据：key, value,...
         */
        fun navigation(context: Context?, flag: Int, enterAnim: Int, exitAnim: Int,
                       path: String?, vararg objects: Any) {
            // A null context returns before any postcard work.
            if (context == null) return
            val postcard = aRouter.build(path)
            // Same even-count rule and type mapping as the other vararg overloads.
            if (objects.size % 2 == 0) {
                val pairCount = objects.size / 2
                for (i in 0 until pairCount) {
                    val key = objects[i * 2].toString()
                    val value = objects[i * 2 + 1]
                    when (value) {
                        is String -> {
                            postcard.withString(key, value)
                        }
                        is Int -> {
                            postcard.withInt(key, value)
                        }
                        is Long -> {
                            postcard.withLong(key, value)
                        }
                        is Float -> {
                            postcard.withFloat(key, value)
                        }
                        is Double -> {
                            postcard.withDouble(key, value)
                        }
                        is Boolean -> {
                            postcard.withBoolean(key, value)
                        }
                        is Parcelable -> {
                            when (value) {
                                is Bundle -> postcard.withBundle(key, value)
                                else -> postcard.withParcelable(key, value)
                            }
                        }
                        is Serializable -> {
                            postcard.withSerializable(key, value)
                        }
                        else ->
                            postcard.withObject(key, value)
                    }
                }
            }

            postcard.withFlags(flag)
            // ARouter applies enterAnim and exitAnim as the activity transition only when context
            // is an Activity.
            postcard.withTransition(enterAnim, exitAnim)
            postcard.navigation(context)
        }

        /**
         * 带表单数据的跳转
         * @param context
         * @param path 路由地址
         * @param navigationCallback 跳转回调
         * @param objects 表单数据
         */
        fun navigation(context: Context?, path: String?, navigationCallback: NavigationCallback?, vararg objects: Any) {
            // A null context returns early, so a given callback is never called.
            if (context == null) return
            val postcard = aRouter.build(path)
            // Same even-count rule and type mapping as the other vararg overloads.
            if (objects.size % 2 == 0) {
                val pairCount = objects.size / 2
                for (i in 0 until pairCount) {
                    val key = objects[i * 2].toString()
                    val value = objects[i * 2 + 1]
                    when (value) {
                        is String -> {
                            postcard.withString(key, value)
                        }
                        is Int -> {
                            postcard.withInt(key, value)
                        }
                        is Long -> {
                            postcard.withLong(key, value)
                        }
                        is Float -> {
                            postcard.withFloat(key, value)
                        }
                        is Double -> {
                            postcard.withDouble(key, value)
                        }
                        is Boolean -> {
                            postcard.withBoolean(key, value)
                        }
                        is Parcelable -> {
                            when (value) {
                                is Bundle -> postcard.withBundle(key, value)
                                else -> postcard.withParcelable(key, value)
                            }
                        }
                        is Serializable -> {
                            postcard.withSerializable(key, value)
                        }
                        else ->
                            postcard.withObject(key, value)
                    }
                }
            }
            // navigationCallback may be null, in which case ARouter navigates without reporting
            // found, lost, arrival or interrupt events.
            postcard.navigation(context, navigationCallback)
        }
    }

}
