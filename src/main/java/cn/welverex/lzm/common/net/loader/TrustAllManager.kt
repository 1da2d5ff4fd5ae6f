/*
 * An X509TrustManager whose client and server checks return without throwing for every chain, null
 * included, so no certificate is rejected. It reports an empty accepted-issuer list.
 */
package cn.welverex.lzm.common.net.loader

import android.annotation.SuppressLint

import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

/**
 * 信任所有证书的 TrustManager，与 [createSSLSocketFactory] 配合使用
 */
@SuppressLint("TrustAllX509TrustManager", "CustomX509TrustManager")
class TrustAllManager : X509TrustManager {
    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
    }

    override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
}
