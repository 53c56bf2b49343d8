package unnamed;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/** Whether a typed phone number is a valid number for the device's region (or in + form). */
public final class PhoneValidator {

    private PhoneValidator() {
    }

    public static boolean isValid(String number) {
        if (number == null || number.trim().isEmpty()) {
            return false;
        }
        String region = Locale.getDefault().getCountry();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(number, region.isEmpty() ? "US" : region));
        } catch (NumberParseException e) {
            return false;
        }
    }
}
