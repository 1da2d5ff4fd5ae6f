/*
 * Listener for FoodShopsActivity's right-hand top-bar text. Its onClick body is empty.
 */
package cn.welverex.lzm.ec.ui

import android.view.View

class FoodShopsRightClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
