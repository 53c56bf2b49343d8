package unnamed

import android.content.Context

object SessionInfoProvider {

    val sessionToken: String?
        get() = ServiceLocator.userData.activeGuid

    val accountId: Int?
        get() = ServiceLocator.userData.accountId

    /**
     * context is unused. The token and account id are read on every call; a missing account id is
     * sent as 0, which AppInitializer reports as -99999.
     */
    fun createRequest(context: Context): FirebaseInfo {
        return FirebaseInfo(sessionToken, accountId ?: 0, AppContainer.instance.configRepository.configVersion)
    }
}
