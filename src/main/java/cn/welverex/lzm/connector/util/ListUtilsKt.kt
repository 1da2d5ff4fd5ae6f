package cn.welverex.lzm.connector.util

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Grows [viewList] to fit this list, then on the main thread hides the surplus views,
 * binds each item to its view and collects the shown views into the returned list.
 */
suspend fun <T> List<T>.beyondViewList(
        viewList: MutableList<View>,
        createView: () -> View,
        initData: (View, T, Int) -> Unit): List<View> = coroutineScope {
    val list = ArrayList<View>()
    if (this@beyondViewList.isEmpty()) {
        return@coroutineScope list
    }
    // Negative when there are more views than items: 3 items with 5 views gives -2, so the last
    // two views are hidden below.
    val beyondNum = this@beyondViewList.size - viewList.size;
    if (beyondNum > 0) {
        for (index in 0 until beyondNum) {
            viewList.add(createView())
        }
    }
    // coroutineScope waits for this child, so the returned list is filled before the function
    // returns.
    launch(Dispatchers.Main.immediate) {

        if (beyondNum < 0) {
            for (index in 0 until abs(beyondNum)) {
                val i = viewList.size - 1 - index
                if (i >= 0) {
                    viewList[i].visibility = View.GONE
                }
            }
        }
        for (index in this@beyondViewList.indices) {
            val view = viewList[index]
            initData(view, this@beyondViewList[index], index)
            view.visibility = View.VISIBLE
            list.add(view)
        }
    }
    list
}
