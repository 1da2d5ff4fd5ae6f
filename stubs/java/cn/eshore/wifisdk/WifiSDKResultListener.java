// Stand-in for the eshore park Wi-Fi SDK's cn.eshore.wifisdk.WifiSDKResultListener (vendor SDK, not served by any registry).
package cn.eshore.wifisdk;

/** Receives an SDK call's outcome: success of the call, and the JSON answer (with "code", "0" = ok). */
public interface WifiSDKResultListener {
    void onResult(boolean success, String result);
}
