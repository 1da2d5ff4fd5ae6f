package cn.welverex.lzm.connector.address.service;

import androidx.lifecycle.LiveData;

import cn.welverex.lzm.common.data.Resource;
import cn.welverex.lzm.connector.address.bean.AddressInfo;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 读取用户的默认地址，由 ts 模块实现（路由 /ts/AddressServiceImpl，也可按类型查找）。
 * Declared in Java so that Kotlin callers may read it both as {@code getAddressInfo()} and as the
 * property {@code addressInfo}.
 */
public interface AddressService extends IProvider {

    LiveData<Resource<AddressInfo>> getAddressInfo();
}
