package unnamed

import com.google.gson.annotations.SerializedName

/** One task of a maintenance service, such as "Replace oil filter". */
data class ServiceEntry(
    @SerializedName("name") val name: String = ""
)

/** The tasks' names, in order. */
fun List<ServiceEntry>?.toNameList(): List<String> = this?.map { it.name } ?: emptyList()
