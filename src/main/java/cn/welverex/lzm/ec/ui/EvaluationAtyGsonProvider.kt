/*
 * Supplies a new Gson instance with default settings on every call.
 */
package cn.welverex.lzm.ec.ui

import com.google.gson.Gson

internal object EvaluationAtyGsonProvider : Function0<Gson> {

    override fun invoke(): Gson {
        return Gson()
    }
}
