/*
 * Parses the body through parseWrappedList, returning null instead of throwing on any Throwable.
 */
package unnamed

class JsonListParser<T : Any>(type: Class<T>) : JsonListSerializer<T>(type) {

    override fun parseBody(body: String): List<T>? {
        body.length
        return try {
            parseWrappedList(body)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}
