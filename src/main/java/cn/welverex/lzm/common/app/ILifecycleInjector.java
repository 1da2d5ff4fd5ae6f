package cn.welverex.lzm.common.app;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 模块的生命周期注入器。每个模块的 {@code LifeCycleInjector} 实现它，由 {@link AppProxy} 加载。
 * <p>
 * Declared in Java so the modules' Kotlin overrides may take the application as
 * {@code Application} or {@code Application?}, as they do.
 */
public interface ILifecycleInjector {

    /**
     * 注入 Application 生命周期
     */
    void injectAppLifeCycle(Application application, List<IAppLifeCycle> appLifeCycles);

    /**
     * 注入 Activity 生命周期回调
     */
    void injectActivityLifeCycle(Application application,
                                 List<Application.ActivityLifecycleCallbacks> activityLifecycleCallbacks);

    /**
     * 注入 Fragment 生命周期回调（注册到每个 FragmentActivity）
     */
    void injectFragmentLifeCycle(Application application,
                                 List<FragmentManager.FragmentLifecycleCallbacks> fragmentLifecycleCallbacks);

    /**
     * 优先级，数值大的先执行
     */
    int priority();
}
