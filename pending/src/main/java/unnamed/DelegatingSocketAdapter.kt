/*
 * Forwards TLS extension setup and protocol lookup to an adapter that a factory creates lazily.
 * The first non-null adapter is cached and reused for every later socket, whatever that socket is.
 */
package unnamed

import javax.net.ssl.SSLSocket

class DelegatingSocketAdapter(
    private val socketAdapterFactory: SocketAdapterFactory
) : SocketAdapter {
    interface SocketAdapterFactory {
        fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter?
        fun isSupported(socket: SSLSocket): Boolean
    }

    private var delegate: SocketAdapter? = null

    /**
     * Synchronized so that concurrent callers cannot both create an adapter. While the factory
     * returns null, each call tries again.
     */
    @Synchronized
    fun getDelegate(socket: SSLSocket): SocketAdapter? {
        if (delegate == null && socketAdapterFactory.isSupported(socket)) {
            delegate = socketAdapterFactory.createSocketAdapter(socket)
        }
        return delegate
    }

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        getDelegate(sslSocket)?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun isSupported(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.isSupported(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return getDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun supportsTlsExtensions(): Boolean = true
}
