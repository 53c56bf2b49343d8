/*
 * A platform layer for Android API 29 and later that passes TLS work to the first socket adapter
 * able to handle a given socket. Adapters are built once per instance in a fixed order: the
 * Android 10 adapter first, then deferred Play provider, Conscrypt and BouncyCastle adapters. Any
 * that report no support are dropped. Certificate chain cleaning prefers the Android cleaner, and
 * cleartext permission comes from NetworkSecurityPolicy. Instances come from buildIfSupported,
 * which returns null off Android or below API 29.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager

class AndroidPlatform : Platform() {

    /**
     * listOfNotNull drops the Android 10 adapter when its buildIfSupported returns null. The list
     * order decides which adapter wins when several match a socket.
     */
    val socketAdapters: List<SocketAdapter> = listOfNotNull(
        Android10SocketAdapter.buildIfSupported(),
        DeferredSocketAdapter(AndroidSocketAdapter.playProviderFactory),
        DeferredSocketAdapter(ConscryptSocketAdapter.Companion.factory),
        DeferredSocketAdapter(BouncyCastleSocketAdapter.factory)
    ).filter { adapter ->
        adapter.isSupported()
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        // With no matching adapter nothing is configured and no error is raised.
        // getSelectedProtocol likewise returns null in that case.
        socketAdapters.find { adapter ->
            adapter.matchesSocket(sslSocket)
        }?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val socketAdapter = socketAdapters.find { adapter ->
            adapter.matchesSocket(sslSocket)
        }
        return if (socketAdapter != null) socketAdapter.getSelectedProtocol(sslSocket) else null
    }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        // Falls back to the base cleaner when the Android one cannot be built for this trust
        // manager.
        return AndroidCertificateChainCleaner.buildIfSupported(trustManager)
            ?: super.buildCertificateChainCleaner(trustManager)
    }

    /**
     * The API level check lives in SUPPORTED, because this class is only built through
     * buildIfSupported when SDK_INT is 29 or more.
     */
    @SuppressLint("NewApi")
    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    companion object {
        /**
         * Evaluated once, when the companion object is initialized.
         */
        private val SUPPORTED = Platform.isAndroid && Build.VERSION.SDK_INT >= 29

        fun buildIfSupported(): Platform? {
            if (isSupported()) {
                return AndroidPlatform()
            }

            return null
        }

        fun isSupported(): Boolean {
            return SUPPORTED
        }
    }
}
