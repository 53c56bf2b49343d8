package unnamed

import com.google.gson.annotations.SerializedName

/**
 * Generic JSON envelope whose payload is read from the "data" field.
 */
class JsonDataWrapper<T> {  // wrapper for Json Data

    @field:SerializedName("data")
    var data: T? = null
        private set

    /**
     * Equality and hash depend only on data; two wrappers with null data are equal and hash to 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JsonDataWrapper<*>) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "JsonDataWrapper(content=$data)"
    }
}
