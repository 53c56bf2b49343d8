/*
 * A Gson-based DataSource base that parses and writes lists of T inside JSON wrapper objects. The
 * stored Class<T> builds the parameterized wrapper types at runtime, because T itself is erased.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

abstract class JsonListSerializer<T>(
    private val type: Class<T>
) : DataSource<T> {

    private val gson = Gson()

    fun parseWrappedList(body: String): List<T> {
        val wrapperType: Type = TypeToken.getParameterized(
            JsonDataWrapper::class.java,
            type
        ).type
        val wrapper: JsonDataWrapper<T> = gson.fromJson(body, wrapperType)
        // A single-object wrapper becomes a one-item list, or an empty list when data is null.
        return listOfNotNull(wrapper.data)
    }

    fun parseDataList(body: String): List<T> {
        val wrapperType: Type = TypeToken.getParameterized(
            JsonDataListWrapper::class.java,
            type
        ).type
        val wrapper: JsonDataListWrapper<T> = gson.fromJson(body, wrapperType)
        return wrapper.data
    }

    override fun getDataType(): Class<T> = type

    /**
     * Serializes with the same parameterized list type that parseDataList reads.
     */
    override fun toJson(data: List<T>): String {
        val tip = TypeToken.getParameterized(
            JsonDataListWrapper::class.java,
            type
        ).type

        val body = gson.toJson(JsonDataListWrapper(data = data), tip)
        return body
    }
}
