package cn.welverex.lzm.connector.user;

import androidx.lifecycle.LiveData;

import java.util.List;

import cn.welverex.lzm.common.data.Resource;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 企业认证信息（路由 "/user/UserAuthServiceImpl"）。
 * <p>
 * Declared in Java so Kotlin callers may read {@code getCompanies()} as the property
 * {@code companies}, as the parking screens do.
 */
public interface UserAuthService extends IProvider {

    /**
     * 用户所在的企业及其认证状态
     */
    LiveData<Resource<List<ItemCompany>>> getCompanies();
}
