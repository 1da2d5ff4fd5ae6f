package cn.welverex.lzm.connector.address.service

import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 弹出楼栋/楼层/门牌选择（路由 /ts/SelectAddressDialog）
 */
interface SelectAddressService : IProvider {

    /**
     * @param levelCount 选择到的级别：2 到楼层，3 到门牌
     */
    fun selectAddress(lifecycleOwner: AppCompatActivity, levelCount: Int, listenerAddress: AddressSelectedListener)
}
