package cn.welverex.lzm.common.data;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import cn.welverex.lzm.common.BaseApp;
import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.util.ARouterUtil;
import cn.welverex.lzm.common.util.AppUtils;
import cn.welverex.lzm.common.util.TipManager;
import cn.welverex.lzm.common.util.TipManagerKt;

/**
 * 网络请求 Resource，与 {@link NetworkBoundResource} 相同，但只有一个类型参数。
 * <p>
 * Written in Java so that Kotlin subclasses may override its members with either {@code T} or
 * {@code T?} inside the generic arguments (e.g. {@code loadFromNet(): LiveData<NetResp<GuardStatus?>>}),
 * as the repositories do.
 */
public abstract class NetworkBoundResource2<T> {

    private final MediatorLiveData<Resource<T>> result = new MediatorLiveData<>();

    /**
     * 初始化State和是否使用缓存
     */
    public NetworkBoundResource2() {
        // Runs from the base constructor, like NetworkBoundResource: overrides of useCache,
        // loadFromCache and loadFromNet must not depend on subclass properties.
        result.setValue(Resource.Companion.loading(null));
        if (useCache()) {
            final LiveData<? extends T> dbSource = loadFromCache();
            result.addSource(dbSource, newData -> {
                if (newData != null) {
                    setValue(Resource.Companion.<T>success(newData, "success"));
                }
                //根据缓存数据决定是否请求后台
                fetchFromNetwork(dbSource, newData);
            });
        } else {
            fetchFromNetwork(null, null);
        }
    }

    /**
     * Skips a value equal to the current one, so observers are not notified again.
     */
    @MainThread
    private void setValue(Resource<T> newValue) {
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    @SuppressWarnings("unchecked")
    private void fetchFromNetwork(final LiveData<? extends T> dbSource, T cacheData) {
        if (!shouldFetch(cacheData)) {
            return;
        }
        final LiveData<? extends NetResp<? extends T>> apiResponse = loadFromNet();
        result.addSource(apiResponse, new Observer<NetResp<? extends T>>() {
            @Override
            public void onChanged(NetResp<? extends T> reply) {
                // The reply's data is a T; the wildcard only lets subclasses declare T or T?.
                NetResp<T> resp = (NetResp<T>) reply;
                // Only the first response is handled.
                result.removeSource(apiResponse);
                if (dbSource != null) {
                    result.removeSource(dbSource);
                }
                if (resp == null || !resp.success()) {
                    onFailure(resp);
                    setValue(Resource.Companion.error(
                            resp == null || resp.getMessage() == null
                                    ? BaseApp.Companion.instance().getString(R.string.common_core_request_error)
                                    : resp.getMessage(),
                            null,
                            resp == null ? 0 : resp.getCode()));
                    onFetchFailed();
                    return;
                }
                T data = processResponse(resp);
                if (data == null) {
                    // A null from processResponse counts as failure even when success() passed.
                    setValue(Resource.Companion.error(resp.getMessage(), null, resp.getCode()));
                    onFetchFailed();
                    return;
                }
                if (useCache() && saveToCache(resp)) {
                    // The value comes from a fresh loadFromCache() source.
                    result.addSource(loadFromCache(), newData -> setValue(Resource.Companion.<T>success(newData, "success")));
                } else {
                    setValue(Resource.Companion.success(data, resp.getMessage() == null ? "" : resp.getMessage()));
                    if (resp.getActionType() == 0x01) {
                        toast(resp.getMessage(), null);
                    }
                }
            }
        });
    }

    /**
     * The failure side effects of NetworkBoundResource: bit 0 of actionType closes the top page,
     * the other bits toast, show a dialog or open the update / error pages.
     */
    private void onFailure(NetResp<T> resp) {
        if (resp == null) {
            toast(null, null);
            return;
        }
        if ((resp.getActionType() & 0x01) == 0x01) {
            Activity top = AppUtils.INSTANCE.getTopActivity();
            if (top != null) {
                top.finish();
            }
        }
        switch (resp.getActionType() & 0xFE) {
            case 0x02:
                toast(resp.getMessage(), resp.getMessage());
                break;
            case 0x04: {
                Activity top = AppUtils.INSTANCE.getTopActivity();
                if (top != null) {
                    TipManager.INSTANCE.showDialog(top, top.getString(R.string.dialog_tip_title), resp.getMessage());
                }
                break;
            }
            case 0x06:
                ARouterUtil.Companion.navigation("/scaffold/UpdateRemindActivity");
                break;
            case 0x08:
            case 0x0A:
                ARouterUtil.Companion.navigation(BaseApp.Companion.instance(), "/base/ErrorStatusActivity",
                        "net_response_code", resp.getActionType() & 0xFE);
                break;
            default:
                // Code 60105 and messages listed in filterNotToast() are never toasted.
                if (toastNetError() && !filterNotToast().contains(resp.getMessage()) && resp.getCode() != 60105) {
                    toast(resp.getMessage(), null);
                }
                break;
        }
    }

    private static void toast(String msg, String tag) {
        TipManagerKt.toast(BaseApp.Companion.instance(), msg, tag, Toast.LENGTH_SHORT, true);
    }

    @MainThread
    protected T processResponse(NetResp<T> response) {
        return response.getData();
    }

    @MainThread
    protected boolean shouldFetch(T data) {
        return true;
    }

    @MainThread
    protected boolean useCache() {
        return true;
    }

    @MainThread
    protected boolean saveToCache(NetResp<T> response) {
        return false;
    }

    @MainThread
    protected LiveData<? extends T> loadFromCache() {
        return new MutableLiveData<T>(null);
    }

    @MainThread
    protected abstract LiveData<? extends NetResp<? extends T>> loadFromNet();

    @MainThread
    protected void onFetchFailed() {
    }

    @MainThread
    protected boolean toastNetError() {
        return true;
    }

    @MainThread
    protected List<String> filterNotToast() {
        return Collections.emptyList();
    }

    /**
     * UI层观察的LiveData
     */
    public LiveData<Resource<T>> asLiveData() {
        return result;
    }
}
