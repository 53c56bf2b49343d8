package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * One sign-in or activation in progress: the identities and tokens the server hands out, kept
 * until they are stored, plus the device's network country and carrier for the device report.
 */
public class Session {
    private final Context context;
    private String driverGuid;
    private int userId;
    private String enrollmentId;
    private String accessToken;
    private String refreshToken;
    private String guid;

    public Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public String getDriverGuid() {
        return driverGuid;
    }

    public void setDriverGuid(String driverGuid) {
        this.driverGuid = driverGuid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    public void setEnrollmentId(String enrollmentId) {
        this.enrollmentId = enrollmentId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The network's country (ISO code, upper case), else the SIM's, else the locale's. */
    public String getRegionCode() {
        TelephonyManager tm = telephony();
        String code = tm != null ? tm.getNetworkCountryIso() : null;
        if ((code == null || code.isEmpty()) && tm != null) {
            code = tm.getSimCountryIso();
        }
        if (code == null || code.isEmpty()) {
            code = Locale.getDefault().getCountry();
        }
        return code.toUpperCase(Locale.US);
    }

    /** The display name of the region's country. */
    public String getCountry() {
        return new Locale("", getRegionCode()).getDisplayCountry(Locale.US);
    }

    public String getCarrier() {
        TelephonyManager tm = telephony();
        return tm != null ? tm.getNetworkOperatorName() : "";
    }
}
