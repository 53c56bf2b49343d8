/*
 * Reads a boolean resource flag that controls whether the leaderboard highlights the current user.
 */
package unnamed

import android.content.Context
import com.earnix.android.drive_it.R

class DistractedDrivingHelper {

    fun isHighlightCurrentUser(context: Context?): Boolean {
        // The flag falls back to false when context or its resources are null.
        return context?.resources?.getBoolean(R.bool.distracted_driving_leaderboard_highlight_current_user)
            ?: false
    }
}
