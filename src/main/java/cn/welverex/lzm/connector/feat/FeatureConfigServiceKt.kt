/*
 * Picks the FeatureConfigService the app uses, in order of preference: the host's config, then a
 * routed service, then a lazily fetched default.
 */
@file:JvmName("FeatureConfigServiceKt")

package cn.welverex.lzm.connector.feat

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper

internal val defaultImpl by lazy {
  ARouterUtil.navigation("/scaffold/FeatureConfigServiceDefaultImpl") as FeatureConfigService
}

/**
 * 宿主的功能配置（HostHelper.featureConfigService()），其次是路由 "/common_service/feature_config"，
 * 都没有时为默认实现
 */
fun FeatureConfigService(): FeatureConfigService {
  val hostConfig = try {
    (ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper)?.featureConfigService()
      ?: ARouterUtil.navigation("/common_service/feature_config") as? FeatureConfigService
  } catch (e: Exception) {
    // Any exception from routing or from the host call is swallowed, so the lookup falls back to
    // defaultImpl instead of failing.
    null
  }
  return hostConfig ?: defaultImpl
}
