package unnamed

import android.content.Context
import android.widget.Toast

/**
 * A toast message: makeText takes the same arguments as android.widget.Toast.makeText, and show()
 * displays it (duration 0 short, 1 long).
 */
class MessageToast(val context: Context, val text: CharSequence, val duration: Int) {

    companion object {
        @JvmStatic
        fun makeText(context: Context, text: CharSequence, duration: Int): MessageToast {
            return MessageToast(context, text, duration)
        }
    }

    fun show() {
        Toast.makeText(context, text, duration).show()
    }
}
