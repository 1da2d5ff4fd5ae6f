/*
 * Listener for FoodGoodsActivity's right-hand top-bar text. Its onClick body is empty.
 */
package cn.welverex.lzm.ec.ui

import android.view.View

class FoodGoodsRightClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
