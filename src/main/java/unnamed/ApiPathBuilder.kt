package unnamed

import java.util.LinkedList
import java.util.Objects

class ApiPathBuilder {

    constructor() {}

    companion object {
        const val SEPARATOR = "/"
    }

    fun logParams(params: Map<String, String>) {
        // Only evaluates the parameter values; nothing is kept from them
        for (key in params.keys) {
            Objects.toString(params[key])
        }
    }

    /**
     *
     * @param apiPath the top level api path
     * @param mainItemId the main item id to be used for building a path
     * @param subApiPath the optional sub api path that comes after the [.mainItemId]
     * @param itemIds the item ids that comes at the end of one form of the returned path
     * @param suffix the optional path suffix that comes at the end of the returned path
     * @param params the optional http params
     * @return a list of paths comprised of the desired elements
     */
    fun buildPaths(
        apiPath: String,
        mainItemId: String,
        subApiPath: String? = null,
        itemIds: List<String>? = null,
        suffix: String? = null,
        params: Map<String, String>? = null
    ): List<String> {
        // Example: ("cars","7","docs",["a","b"],"pdf") gives "cars/7/docs/a/pdf" and
        // "cars/7/docs/b/pdf".
        val result = LinkedList<String>()
        var path = apiPath + SEPARATOR + mainItemId
        // itemIds and suffix are used only with subApiPath; otherwise, or with empty itemIds, one
        // path without suffix is returned.
        if (subApiPath != null) {
            path += SEPARATOR + subApiPath
            itemIds?.let { ids ->
                for (id in ids) {
                    var pathElement = path + SEPARATOR + id
                    if (suffix != null) {
                        pathElement += SEPARATOR + suffix
                    }

                    // params never appear in the returned paths.
                    if (params != null) {
                        logParams(params)
                    }
                    result.add(pathElement)
                }
            }
        }
        if (result.isEmpty()) {
            result.add(path)
        }
        return result
    }
}
