package unnamed

import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Routes to a server.
 */
class Route(val address: h3, proxy: Proxy, socketAddress: InetSocketAddress) {

    /** The socket address the route connects to.  */
    val socketAddress: InetSocketAddress = socketAddress

    /** The proxy this route goes through. */
    val proxy: Proxy = proxy

    /**
     * True if the address has [h3.k] set and this route goes through an HTTP proxy.
     */
    val isHttpProxy: Boolean
        get() = address.k() != null && proxy.type() == Proxy.Type.HTTP

    /**
     * Hashes the same three fields that equals compares, so equal routes always share a hash code.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other is Route) {
            return other.address == address && other.proxy == proxy && other.socketAddress == socketAddress
        }
        return false
    }

    /**
     * Only the socket address is printed, so routes that differ by address or proxy can print
     * identically.
     */
    override fun toString(): String {
        return "Route{" + socketAddress + "}"
    }
}
