// Stand-in for the eshore park Wi-Fi SDK's cn.eshore.wifisdk.WifiSDK (vendor SDK for the park's portal Wi-Fi
// "CES-UFine"; the vendor's authentication service can't be had here). A plain stand-in: it keeps the portal
// accounts of this process in memory, so register hands out a password, login accepts only that password,
// and logout ends a session; answers come on the main thread as the JSON the app parses.
package cn.eshore.wifisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WifiSDK {
    private static final Map<String, String> ACCOUNTS = new HashMap<>();
    private static final Set<String> ONLINE = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean keyed;

    public WifiSDK(Context context, String appKey, String appSecret) {
        keyed = appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
    }

    /** Opens (or finds) the portal account of phone; the answer carries its password. */
    public void register(String phone, String password, String type, WifiSDKResultListener listener) {
        String answer;
        synchronized (ACCOUNTS) {
            if (!keyed || phone == null || phone.isEmpty()) {
                answer = "{\"code\":\"13001000\",\"msg\":\"参数错误\"}";
            } else {
                String pass = ACCOUNTS.get(phone);
                if (pass == null) {
                    pass = String.valueOf(100000 + Math.abs(phone.hashCode() % 900000));
                    ACCOUNTS.put(phone, pass);
                }
                answer = "{\"code\":\"0\",\"password\":\"" + pass + "\"}";
            }
        }
        reply(listener, answer);
    }

    /** Logs phone on to the portal; 13002000 = no such account, 13014000 = wrong password. */
    public void login(String phone, String password, String type, WifiSDKResultListener listener) {
        String answer;
        synchronized (ACCOUNTS) {
            String pass = phone == null ? null : ACCOUNTS.get(phone);
            if (pass == null) {
                answer = "{\"code\":\"13002000\",\"msg\":\"账号不存在\"}";
            } else if (!pass.equals(password)) {
                answer = "{\"code\":\"13014000\",\"msg\":\"密码错误\"}";
            } else {
                ONLINE.add(phone);
                answer = "{\"code\":\"0\"}";
            }
        }
        reply(listener, answer);
    }

    /** Ends phone's portal session; 13003000 = not logged on. */
    public void logout(String phone, WifiSDKResultListener listener) {
        String answer;
        synchronized (ACCOUNTS) {
            answer = phone != null && ONLINE.remove(phone)
                    ? "{\"code\":\"0\"}"
                    : "{\"code\":\"13003000\",\"msg\":\"未登录\"}";
        }
        reply(listener, answer);
    }

    private void reply(final WifiSDKResultListener listener, final String answer) {
        if (listener == null) return;
        handler.post(() -> listener.onResult(true, answer));
    }
}
