/*
 * Builds an HTTP/1.1 request line of the form method, space, target, version. The target is the
 * whole URL for plain HTTP sent through an HTTP proxy. Otherwise buildRequestTarget gives the
 * path, plus the query when one exists.
 */
package unnamed

import java.net.Proxy

internal object RequestLineBuilder {

    fun buildRequestLine(
        request: ApiRequest,
        proxyType: Proxy.Type
    ): String = buildString {
        append(request.method)
        append(' ')

        if (useAbsoluteForm(request, proxyType)) {
            append(request.url)
        } else {
            append(buildRequestTarget(request.url))
        }

        append(" HTTP/1.1")
    }

    fun buildRequestTarget(url: p11): String {
        val path = url.d()
        val query = url.f()
        // Example: path /a with query b=1 gives /a?b=1, and a null query gives just /a.
        return if (query != null) {
            "$path?$query"
        } else {
            path
        }
    }

    fun useAbsoluteForm(
        request: ApiRequest,
        proxyType: Proxy.Type
    ): Boolean {
        // A non-HTTPS request through Proxy.Type.HTTP uses the absolute form. HTTPS, DIRECT or
        // SOCKS use the origin form.
        return !request.isHttps && proxyType == Proxy.Type.HTTP
    }
}
