package unnamed

import android.content.Context
import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Fills a string resource's format arguments. An Int argument is taken as a string resource id
 * and resolved first (for example the app name); anything else is used as it is.
 */
object TextFormatter {

    @JvmStatic
    fun format(context: Context?, formatResId: Int, vararg args: Any?): String {
        val ctx = context ?: return ""
        val resolved = args.map { if (it is Int) ctx.getString(it) else it }.toTypedArray()
        return ctx.getString(formatResId, *resolved)
    }

    @JvmStatic
    fun resolve(context: Context?, formatResId: Int, vararg args: Any?): String =
        format(context, formatResId, *args)

    /** The formatted string read as HTML. */
    @JvmStatic
    fun fromHtml(context: Context?, formatResId: Int, vararg args: Any?): Spanned =
        HtmlCompat.fromHtml(format(context, formatResId, *args), HtmlCompat.FROM_HTML_MODE_LEGACY)
}
