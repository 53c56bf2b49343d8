package unnamed

import android.content.Context

class StringResolver(val context: Context) {

    // Returns the string resource with the given id
    fun getString(resId: Int): String {
        // Throws Resources.NotFoundException when no resource has this id.
        return context.resources.getString(resId)
    }
}
