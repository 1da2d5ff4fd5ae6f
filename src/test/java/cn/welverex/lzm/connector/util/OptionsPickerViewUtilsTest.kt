/*
 * Opens the address picker over a bare Activity, presses its confirm button, and checks the
 * address that the callback builds from the three selected indices.
 */
package cn.welverex.lzm.connector.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OptionsPickerViewUtilsTest {

    private fun find(view: View, text: String): View? {
        // Depth-first search that returns the first TextView, in child order, whose whole text
        // equals the string; it returns null when none matches.
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    @Test
    fun confirmingThePickerGivesProvinceCityAndAreaFromTheAssets() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        var picked = ""
        OptionsPickerViewUtils(screen).show { address, o1, o2, o3 ->
            picked = address.getProvince(o1) + "/" + address.getCity(o1, o2) + "/" + address.getArea(o1, o2, o3)
        }
        val dialog = ShadowDialog.getLatestDialog()
        find(dialog.window!!.decorView, "确定")!!.performClick()
        // Confirming without moving the wheels gives the first province, city and area of the
        // bundled data.
        assertEquals("北京市/北京市/东城区", picked)
    }
}
