package unnamed

/**
 * Single-method interface, so an interceptor can be passed as a lambda.
 */
fun interface Interceptor {
    fun intercept(chain: Chain): ApiHttpResponse

    interface Chain {
        fun request(): ApiRequest
        fun call(): Call
        fun proceed(request: ApiRequest): ApiHttpResponse
    }
}
