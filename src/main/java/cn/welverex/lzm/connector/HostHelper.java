package cn.welverex.lzm.connector;

import cn.welverex.lzm.connector.feat.FeatureConfigService;
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 宿主（App 壳）提供的个性化配置，路由 "/host/IndexMenuViewHolderFactory"。
 * <p>
 * Declared in Java so Kotlin callers may read {@code getUmengKey()} as the property
 * {@code umengKey}, as LifeCycleInjector does.
 */
public interface HostHelper extends IProvider {

    /**
     * 友盟 AppKey，null 时使用资源 umeng_share_app_key
     */
    String getUmengKey();

    /**
     * Bugly AppId
     */
    String getBuglyId();

    /**
     * "我的" 页面的路由
     */
    String userCenterRouterPath();

    /**
     * 功能配置
     */
    FeatureConfigService featureConfigService();

    /**
     * 首页菜单的视图构建
     */
    IndexMenuBaseViewHelper indexMenuBaseViewHelper();
}
