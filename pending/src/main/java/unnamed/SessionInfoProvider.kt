package unnamed

import android.content.Context

object SessionInfoProvider {

    val sessionToken: String?
        get() = ServiceLocator.userData.activeGuid

    val accountId: Int?
        get() = ServiceLocator.userData.accountId

    /**
     * context is unused. The token and account id are read on every call, and either may be null.
     */
    fun createRequest(context: Context): FirebaseInfo {
        return FirebaseInfo(sessionToken, accountId, App.instance.config.versionCode)
    }
}
