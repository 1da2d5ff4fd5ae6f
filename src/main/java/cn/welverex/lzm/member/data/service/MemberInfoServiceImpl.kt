/*
 * Exposes member VIP data to other modules as an ARouter-registered service, handing each request
 * to a new MemberRepo and returning its LiveData of Resource results.
 */
package cn.welverex.lzm.member.data.service

import android.content.Context

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.member.data.VipCenterInfoEntity
import cn.welverex.lzm.connector.member.data.VipInfoEntity
import cn.welverex.lzm.connector.member.service.MemberInfoService
import cn.welverex.lzm.member.data.repo.MemberRepo
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/member/MemberInfoServiceImpl")
class MemberInfoServiceImpl : MemberInfoService {
    /**
     * Nothing to set up, because each getter creates its own repository.
     */
    override fun init(context: Context?) {

    }
    override fun getVipInfo(): LiveData<Resource<VipInfoEntity>> {
        return MemberRepo().loadVipInfo()
    }

    override fun getVipCenterInfo(): LiveData<Resource<VipCenterInfoEntity>> {
        // Always sends the same fixed comma-separated interest type list, so callers cannot choose
        // which types are loaded.
        return MemberRepo().loadVipCenterInfo("1,2,3,4")
    }
}
