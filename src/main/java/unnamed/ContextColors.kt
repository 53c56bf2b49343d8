/*
 * Colour and permission look-ups passed straight through to ContextCompat.
 */
package unnamed

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Colour and permission look-ups through ContextCompat.
 */
object ContextColors {

    @JvmStatic
    fun getColor(context: Context, colorId: Int): Int = ContextCompat.getColor(context, colorId)

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)

    /**
     * Same call and result as checkSelfPermission.
     */
    @JvmStatic
    fun checkPermission(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
