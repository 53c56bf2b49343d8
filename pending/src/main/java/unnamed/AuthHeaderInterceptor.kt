package unnamed

/**
 * Every request sent through here gets JSON Content-Type and Accept headers.
 */
class AuthHeaderInterceptor: s71 {
    override fun a(chain: s71.a): je2 {
        var request = chain.n()
        request = request.i()
                .f("Content-Type", "application/json; charset=utf-8")
                .f("Accept", "application/json").b()
        return chain.a(request)
    }
}
