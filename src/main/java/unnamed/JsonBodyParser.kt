package unnamed

class JsonBodyParser<T>(type: Class<T>) : JsonListSerializer<T>(type) {

	// tries the data list format first, then the wrapped format
	override fun parseBody(body: String): List<T>? {

		body.length

		// Any Throwable moves on to the wrapped format. Null is returned only when both formats
		// fail.
		return try {
			parseDataList(body)
		}
		catch (e: Throwable) {
			e.printStackTrace()

			try {
				parseWrappedList(body)
			}
			catch (ex: Throwable) {
				ex.printStackTrace()
				null
			}
		}
	}
}
