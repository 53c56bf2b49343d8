package unnamed;

import com.google.gson.annotations.SerializedName;
import com.pririvia.sdk.model.Address;

/**
 * A resolved trip address as stored with the trip: the street line, the locality line and, for
 * places without them, up to three broader lines (district, region, country).
 */
public class AddressInfo {
    @SerializedName("primary")
    private String primaryLine;
    @SerializedName("secondary")
    private String secondaryLine;
    @SerializedName("fallback1")
    private String firstFallbackLine;
    @SerializedName("fallback2")
    private String secondFallbackLine;
    @SerializedName("fallback3")
    private String thirdFallbackLine;

    public AddressInfo() {
    }

    public AddressInfo(String primaryLine, String secondaryLine, String firstFallbackLine,
                       String secondFallbackLine, String thirdFallbackLine) {
        this.primaryLine = primaryLine;
        this.secondaryLine = secondaryLine;
        this.firstFallbackLine = firstFallbackLine;
        this.secondFallbackLine = secondFallbackLine;
        this.thirdFallbackLine = thirdFallbackLine;
    }

    public String getPrimaryLine() {
        return primaryLine;
    }

    public String getSecondaryLine() {
        return secondaryLine;
    }

    public String getFirstFallbackLine() {
        return firstFallbackLine;
    }

    public String getSecondFallbackLine() {
        return secondFallbackLine;
    }

    public String getThirdFallbackLine() {
        return thirdFallbackLine;
    }

    /** True when any of the address lines is set. */
    public boolean isValid() {
        return notEmpty(primaryLine) || notEmpty(secondaryLine) || notEmpty(firstFallbackLine)
                || notEmpty(secondFallbackLine) || notEmpty(thirdFallbackLine);
    }

    private static boolean notEmpty(String line) {
        return line != null && !line.isEmpty();
    }

    /** The SDK's public form: street line, locality as city, region as state, country. */
    public Address toAddress() {
        Address address = new Address();
        address.setAddressLine(primaryLine);
        address.setCity(secondaryLine);
        address.setState(secondFallbackLine);
        address.setCountry(thirdFallbackLine);
        return address;
    }
}
