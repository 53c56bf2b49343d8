/*
 * Snapshot of a phone number taken from a DriverData value, with national and international
 * renderings computed once in the constructor and then fixed.
 */
package unnamed;

import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberInfo {
    public final String countryCode;
    public final String nationalNumber;
    public final String e164Number;
    public final String fullNumber;
    public final String nationalFormat;
    public final String internationalFormat;
    public final String rawNumber;

    public PhoneNumberInfo(DriverData phoneNumber) {
        // Fields come from the DriverData getters as they stand: countryCode from getFirstName,
        // nationalNumber from getLastName, rawNumber from getEmail and e164Number from
        // getCellNumber; fullNumber joins the first two with a space.
        this.countryCode = phoneNumber.getFirstName();
        this.nationalNumber = phoneNumber.getLastName();
        this.fullNumber = phoneNumber.getFirstName() + " " + phoneNumber.getLastName();
        this.rawNumber = phoneNumber.getEmail();
        this.e164Number = phoneNumber.getCellNumber();
        // Must come after the e164Number assignment, because format reads that field.
        this.nationalFormat = format(PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        this.internationalFormat = format(PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * Parses e164Number with the default locale's country as the region for numbers without a
     * leading +; on a parse failure it falls back to Android's PhoneNumberUtils.formatNumber with
     * the same country.
     */
    public final String format(PhoneNumberUtil.PhoneNumberFormat format) {
        String num = this.e164Number;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String country = Locale.getDefault().getCountry();
            return phoneUtil.format(phoneUtil.parse(num, country), format);
        } catch (NumberParseException e) {
            e.printStackTrace();
            return PhoneNumberUtils.formatNumber(num, Locale.getDefault().getCountry());
        }
    }

    public String getNumber() {
        return e164Number;
    }

    public String getNationalFormat() {
        return nationalFormat;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFullNumber() {
        return fullNumber;
    }
}
