package unnamed

import java.net.InetAddress
import java.net.UnknownHostException

interface DnsResolver {
    fun lookup(hostname: String): List<InetAddress>

    companion object {
        /**
         * A DNS resolver that uses the system default through [InetAddress.getAllByName].
         */
        @JvmField
        val SYSTEM: DnsResolver = SystemDnsResolver()

        class SystemDnsResolver : DnsResolver {
            override fun lookup(hostname: String): List<InetAddress> {
                try {
                    // getAllByName never returns an empty array; it throws UnknownHostException
                    // when nothing resolves.
                    return InetAddress.getAllByName(hostname).toList()
                } catch (e: NullPointerException) {
                    // getAllByName may throw NullPointerException; report it as an unknown host
                    val unknownHostException = UnknownHostException("Broken system behaviour for dns lookup of $hostname")
                    // Keeping the cause preserves its stack trace while callers need only handle
                    // UnknownHostException.
                    unknownHostException.initCause(e)
                    throw unknownHostException
                }
            }
        }
    }
}
