/*
 * Click listener that finishes the activity it is given. FoodShopsActivity uses it for its back
 * button.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import cn.welverex.lzm.common.ui.BaseActivity

class FoodShopsBackClickListener(private val activity: BaseActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
