/*
 * Adapts activity launching to the Activity Result API. The caller's intent is passed straight
 * through, and the result code and returned data are wrapped without interpretation.
 */
package unnamed

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract as ActivityContract

import android.content.Context
import android.content.Intent

/** [ActivityContract] that launches the given intent unchanged. */
class StartActivityContract() : ActivityContract<Intent, ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: kotlin.Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    companion object {}
}
