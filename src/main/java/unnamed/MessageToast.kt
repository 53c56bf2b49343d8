package unnamed

import android.content.Context

/**
 * Holds a context, text and duration. makeText takes the same arguments as this constructor.
 */
class MessageToast(val context: Context, val text: CharSequence, val duration: Int) {

    companion object {
        @JvmStatic
        fun makeText(context: Context, text: CharSequence, duration: Int): MessageToast {
            return MessageToast(context, text, duration)
        }
    }

    fun show() {

    }
}
