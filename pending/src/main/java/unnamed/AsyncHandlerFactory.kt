/*
 * Builds Android Handlers whose messages are marked asynchronous, and at load time wraps one for
 * the main looper in a FrameHandler. On API 28 and later createHandler calls Handler.createAsync
 * reflectively. Below that it reflects a constructor, and otherwise it returns a plain Handler.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object AsyncHandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    // Null when the async main-looper handler cannot be created
    @JvmField
    val main: AbstractBaseModel?

    init {
        // Any failure while building the handler leaves main null instead of failing the object's
        // initialization.
        main = kotlin.runCatching {
            FrameHandler(createHandler(Looper.getMainLooper(), true))
        }.getOrNull()
    }


    @JvmStatic
    fun createHandler(looper: Looper, async: kotlin.Boolean): Handler {
        if (async) {
            if (Build.VERSION.SDK_INT >= 28) {
                return Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            } else {
                // Before API 28 it reflects the (Looper, Callback, Boolean) constructor, whose
                // Boolean marks the handler async. If that constructor is absent, control falls
                // through to the synchronous Handler below.
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    return constructor.newInstance(looper, null, true)
                } catch (ignored: NoSuchMethodException) {
                }
            }
        }

        return Handler(looper)
    }
}
