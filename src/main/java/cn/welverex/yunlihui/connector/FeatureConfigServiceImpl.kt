/*
 * Feature switches and hooks for this app variant, reached through ARouter. Most members return
 * fixed flags. setIndexTitle sets the home title text. routerJump maps jump codes 1501 to 1503 to
 * property screens, passing the entry's title as custom_title.
 */
package cn.welverex.yunlihui.connector

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.scaffold.ui.widget.IndexTitleView
import cn.welverex.yunlihui.R

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common_service/feature_config")
class FeatureConfigServiceImpl : FeatureConfigService {

    override fun isYlh(): Boolean {
        return true
    }

    override fun init(context: Context?) {

    }

    /**
     * No weather setup is done for the index screen here.
     */
    override fun initIndexWeather(context: Context, rootView: View, weatherVm: WeatherVm, owner: LifecycleOwner) {
    }


    override fun setIndexTitle(rootView: View) {
        // rootView is expected to contain an IndexTitleView with id viewTitle.
        val viewTitle = getView<IndexTitleView>(rootView, R.id.viewTitle)
        viewTitle.title = "坂田·云里"
    }

    override fun routerJump(context: Context, jumpCode: Int, jumpEntity: JumpEntity) {
        // Codes outside 1501–1503 fall through without navigating. For example, 1502 opens
        // YlhPropertyAskHelpActivity titled with jumpEntity.title.
        when (jumpCode) {
            1501 -> {
                ARouterUtil.getARouter().build("/property/YlhPropertyRepairActivity")
                    .withString("custom_title",jumpEntity.title)
                    .navigation(context)
            }
            1502 -> {
                ARouterUtil.getARouter().build("/property/YlhPropertyAskHelpActivity")
                    .withString("custom_title",jumpEntity.title)
                    .navigation(context)
            }
            1503 -> {
                ARouterUtil.getARouter().build("/property/YlhPropertyNewActivity")
                    .withString("custom_title",jumpEntity.title)
                    .navigation(context)
            }

        }

    }


    /**
     * These are fixed answers that depend on no context or state.
     */
    override fun useOldGuestInvitation() = true

    override fun showFeedBackRecord(): Boolean {
        return false
    }

    override fun showParkingHandleTip()=true
    override fun hasApplyParkingCardOnline()=true
    override fun showParkingInvoice()=false

}
