/*
 * Gson model for a JSON object whose "data" key holds a list.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class JsonDataListWrapper<T>(@SerializedName("data") val data: List<T>)
