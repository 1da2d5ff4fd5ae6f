@file:JvmName("FeatureConfigServiceKt")

package cn.welverex.lzm.connector.feat

import cn.welverex.lzm.common.util.ARouterUtil

/**
 * Resolved once by route; a missing route makes the cast throw.
 */
internal val defaultImpl by lazy {
  ARouterUtil.navigation("/scaffold/FeatureConfigServiceDefaultImpl") as FeatureConfigService
}
