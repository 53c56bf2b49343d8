/*
 * Callable that yields the app instance id for one request, or null when analytics storage consent
 * is missing.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class AppInstanceIdCallable implements Callable {
    public final AnalyticsService service;
    public final AppRequest request;

    public AppInstanceIdCallable(AnalyticsService service, AppRequest request) {
        this.service = service;
        this.request = request;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        ConsentSettings settings = this.service.getConsentSettings(Preconditions2.checkNotEmpty(this.request.appId));
        ConsentType consentType = ConsentType.ANALYTICS_STORAGE;
        String str = null;
        // Both checks must pass, the stored settings for the app id and the consent string sent
        // with the request; if either denies analytics storage, the id is never read and null is
        // returned.
        if (settings.isGranted(consentType) && ConsentSettings.fromString(this.request.consentString).isGranted(consentType)) {
            str = this.service.getAppData(this.request).getAppInstanceId();
        } else {
            this.service.getLogger().getChannel().log("Analytics storage consent denied. Returning null app instance id");
        }
        return str;
    }
}
