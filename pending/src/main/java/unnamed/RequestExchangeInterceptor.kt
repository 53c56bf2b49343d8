package unnamed

import java.net.ProtocolException

/**
 * Writes the request through the exchange and reads the server's response.
 */
class RequestExchangeInterceptor(private val forWebSocket: Boolean) : s71 {
    /**
     * The chain must be a RealChain that carries an exchange; the cast or the !! throws otherwise.
     */
    override fun a(chain: s71.a): ApiHttpResponse {
        val realChain = chain as RealChain
        val exchange: og0 = realChain.exchange()!!
        val request: ApiHttpRequest = realChain.request()
        val requestBody: jd2? = request.body
        // Taken before the headers are written, and kept as sentRequestAtMillis for both response
        // reads below.
        val sentRequestMillis = System.currentTimeMillis()
        exchange.t(request)
        // Ensures exchange.r() runs at most once: right after the 100-continue read, or after the
        // first read of the final response.
        var invokeStartEvent = true
        var responseBuilder: ApiHttpResponse.Builder? = null
        if (HttpMethods.permitsRequestBody(request.method) && requestBody != null) {
            // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
            // Continue" response before transmitting the request body. If we don't get that, return
            // what we did get (such as a 4xx response) without ever transmitting the request body.
            if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                exchange.f()
                responseBuilder = exchange.p(true)
                exchange.r()
                invokeStartEvent = false
            }
            if (responseBuilder == null) {
                if (requestBody.c()) {
                    // Flush the headers first and leave the body sink open.
                    exchange.f()
                    val bufferedRequestBody =
                        ws1.c(exchange.c(request, true))
                    requestBody.e(bufferedRequestBody)
                } else {
                    // Write the whole body and close the sink.
                    val bufferedRequestBody =
                        ws1.c(exchange.c(request, false))
                    requestBody.e(bufferedRequestBody)
                    bufferedRequestBody.close()
                }
            } else {
                // The expectation was not met, so the body is not sent.
                exchange.n()
                if (!exchange.h().v()) {
                    exchange.m()
                }
            }
        } else {
            exchange.n()
        }
        // Skipped when requestBody.c() holds, because that body's sink was left open above.
        if (requestBody == null || !requestBody.c()) {
            exchange.e()
        }
        if (responseBuilder == null) {
            responseBuilder = exchange.p(false)!!
            if (invokeStartEvent) {
                exchange.r()
                invokeStartEvent = false
            }
        }
        var response: ApiHttpResponse = responseBuilder!!
            .request(request)
            .handshake(exchange.h().r())
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
        var code = response.code
        if (code == 100) {
            // server sent a 100-continue even though we did not request one.
            // try again to read the actual response
            responseBuilder = exchange.p(false)!!
            if (invokeStartEvent) {
                exchange.r()
            }
            response = responseBuilder
                .request(request)
                .handshake(exchange.h().r())
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
            code = response.code
        }
        exchange.q(response)
        response = if (forWebSocket && code == 101) {
            // Connection is upgrading; give the response a non-null body.
            response.newBuilder()
                .body(IntParser.EMPTY_BODY)
                .build()
        } else {
            response.newBuilder()
                .body(exchange.o(response))
                .build()
        }
        // A "Connection: close" on either the request or the response is enough; the match ignores
        // case.
        if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
            "close".equals(response.header("Connection"), ignoreCase = true)
        ) {
            exchange.m()
        }
        // 204 and 205 responses must not carry a body, so a positive length is a protocol error. A
        // missing body or an unknown length (-1) passes.
        if ((code == 204 || code == 205) && (response.body?.g() ?: -1L) > 0L) {
            throw ProtocolException(
                "HTTP " + code + " had non-zero Content-Length: " + response.body?.g()
            )
        }
        return response
    }
}
