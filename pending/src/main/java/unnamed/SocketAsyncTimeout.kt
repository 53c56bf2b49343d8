/*
 * Binds a Socket to the ua base class. t builds a SocketTimeoutException with message "timeout"
 * and an optional cause. x closes the socket and logs any failure to close instead of throwing it.
 */
package unnamed

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

class SocketAsyncTimeout(private val socket: Socket) : ua() {
    override fun t(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun x() {
        try {
            socket.close()
        } catch (e: Exception) {
            xs1.a().log(Level.WARNING, "Failed to close timed out socket " + socket, e)
        } catch (e: AssertionError) {
            // An AssertionError is logged like other failures only when ws1.e accepts it;
            // otherwise it propagates to the caller.
            if (!ws1.e(e)) throw e
            xs1.a().log(Level.WARNING, "Failed to close timed out socket " + socket, e)
        }

    }
}
