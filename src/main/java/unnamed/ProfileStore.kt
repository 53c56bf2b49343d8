package unnamed

/**
 * The signed-in profile's access to the server: whether a session is stored, and the API objects
 * the profile screens send through (built with the JSON client when they take a request module).
 */
class ProfileStore {

    /** True once sign-in stored a session token. */
    fun isReady(): Boolean = Preferences.getInstance().getSession() != null

    fun <T> create(type: Class<T>): T {
        val withModule = type.constructors.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(HttpRequestModule::class.java)
        }
        @Suppress("UNCHECKED_CAST")
        return if (withModule != null) {
            withModule.newInstance(ServiceLocator3.networkManager.createRequest(CompressionType.JSON)) as T
        } else {
            type.getDeclaredConstructor().newInstance()
        }
    }
}
