/*
 * Turns a loosely typed image source into a Uri, chosen first by runtime type and then, for
 * strings, by content. Any exception, such as a cast failure for an unsupported type, is logged
 * and gives Uri.EMPTY. Also holds small helpers for visibility and Boolean-to-Int.
 */
package unnamed

import android.net.Uri
import android.view.View
import java.io.File

fun String.isRelativePath() : Boolean {
    return with(this.lowercase()) {
        // Case-insensitive, and matches the scheme anywhere in the string, not only at the start.
        !contains("http:") && !contains("https:")
    }
}

fun Any.toImageUri(source: Any?): Uri {
    return try {
        when {
            source == null -> Uri.EMPTY
            source is Uri -> source
            source is Int -> Uri.parse("res:///$source")
            source is File -> Uri.fromFile(source)
            else -> {
                val resource = source as String
                // -1 marks a value that is not a resource id
                val resId = resource.toIntOrNull() ?: -1
                when {
                    resId != -1 -> Uri.parse("res:///$resId")
                    resource.startsWith("http://") || resource.startsWith("https://") -> Uri.parse(resource)
                    resource.contains("mnt/") || resource.contains("storage/") || resource.contains("data/") -> Uri.fromFile(File(resource))
                    resource.contains("asset") -> Uri.parse("asset:///$resource")
                    else -> Uri.EMPTY
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Uri.EMPTY
    }
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

val Boolean?.toInt: Int
    get() = if (this == true) 1 else 0
