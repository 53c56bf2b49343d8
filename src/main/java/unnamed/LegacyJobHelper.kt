package unnamed

import android.app.job.JobScheduler
import android.content.Context
import android.content.pm.PackageManager

/**
 * Repairs JobScheduler jobs left by an earlier install: a pending job whose service no longer
 * exists in the app is cancelled, since the system cannot run it.
 */
class LegacyJobHelper private constructor(private val context: Context) {

    fun fix() {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return
        for (job in scheduler.allPendingJobs) {
            try {
                context.packageManager.getServiceInfo(job.service, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                scheduler.cancel(job.id)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: LegacyJobHelper? = null

        @JvmStatic
        fun getInstance(context: Context): LegacyJobHelper =
            instance ?: synchronized(this) {
                instance ?: LegacyJobHelper(context.applicationContext).also { instance = it }
            }
    }
}
