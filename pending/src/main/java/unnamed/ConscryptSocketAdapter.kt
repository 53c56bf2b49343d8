/*
 * Adapts Conscrypt-backed SSL sockets for TLS setup: the companion factory accepts a socket only
 * when ConscryptSupport reports Conscrypt available and the socket is a Conscrypt socket, then
 * hands out a new adapter. The adapter turns on session tickets and sets ALPN protocol names
 * before the handshake, and later reads back the negotiated protocol.
 */
package unnamed

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

internal class ConscryptSocketAdapter : SocketAdapter {

    companion object {
        val factory: DelegatingSocketAdapter.SocketAdapterFactory = object :
            DelegatingSocketAdapter.SocketAdapterFactory {
            override fun isSupported(sslSocket: SSLSocket) =
                ConscryptSupport.isSupported() && Conscrypt.isConscrypt(sslSocket)

            override fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter =
                ConscryptSocketAdapter()
        }
    }

    override fun isSupported(sslSocket: SSLSocket): Boolean = Conscrypt.isConscrypt(sslSocket)

    override fun configureTls(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>
    ) {
        // Non-Conscrypt sockets are left unchanged.
        if (isSupported(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true)
            val names = TlsPlatform.protocolNames(protocols)
            Conscrypt.setApplicationProtocols(sslSocket, names.toTypedArray())
        }
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket) = when {
        isSupported(sslSocket) -> Conscrypt.getApplicationProtocol(sslSocket)
        else -> null
    }

    override fun isAvailable(): Boolean = ConscryptSupport.isSupported()
}
