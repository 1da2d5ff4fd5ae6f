package cn.welverex.lzm.connector.member.service;

import androidx.lifecycle.LiveData;

import cn.welverex.lzm.common.data.Resource;
import cn.welverex.lzm.connector.member.data.VipCenterInfoEntity;
import cn.welverex.lzm.connector.member.data.VipInfoEntity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 会员信息（路由 "/member/MemberInfoServiceImpl"）。
 * <p>
 * Declared in Java so Kotlin callers may read the getters as the properties {@code vipInfo} and
 * {@code vipCenterInfo}, as the user centre does.
 */
public interface MemberInfoService extends IProvider {

    /**
     * 会员等级、积分
     */
    LiveData<Resource<VipInfoEntity>> getVipInfo();

    /**
     * 会员中心：签到、权益
     */
    LiveData<Resource<VipCenterInfoEntity>> getVipCenterInfo();
}
