package unnamed;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * What the invite dialog shows of a driver: the full name, the cell number as stored and as
 * formatted for display, and the driver the invite message is written for.
 */
public class InviteUserDisplay {

    private final DriverData driver;

    public InviteUserDisplay(DriverData driver) {
        this.driver = driver;
    }

    /** First and last name joined by a space; a missing part is left out. */
    public String getName() {
        if (driver == null) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        if (driver.getFirstName() != null) {
            name.append(driver.getFirstName().trim());
        }
        if (driver.getLastName() != null && !driver.getLastName().trim().isEmpty()) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(driver.getLastName().trim());
        }
        return name.toString();
    }

    /** The cell number as stored, null when the driver has none. */
    public String getPhone() {
        return driver == null ? null : driver.getCellNumber();
    }

    /** The cell number in national format. */
    public String getFormattedPhone() {
        return DeepLinkHandler.formatPhoneNumber(getPhone(), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    /** The driver the invite message is addressed to. */
    public DriverData getInviteDetails() {
        return driver;
    }
}
