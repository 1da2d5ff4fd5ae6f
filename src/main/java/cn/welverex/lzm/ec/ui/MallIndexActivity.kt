/*
 * Hosts MallIndexFragment, created with getInstance(true), in the content container of
 * ec_activity_mall_index, reached through its ARouter path.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.fragment.MallIndexFragment

@Route(path = "/ec/MallIndexActivity")
class MallIndexActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.ec_activity_mall_index)

        val supportFragmentManager = supportFragmentManager
        val transaction = supportFragmentManager.beginTransaction()
        // replace clears whatever fragment the container already holds before adding this one.
        transaction.replace(R.id.content, MallIndexFragment.getInstance(true))
        transaction.commit()
    }
}
