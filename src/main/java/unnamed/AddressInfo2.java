/*
 * Holds the six fields of a postal address entered in an accident report, fixed at construction
 * and read through getters. No field is checked or normalised, so any of them may be null or empty
 * as given.
 */
package unnamed;

/** A postal address typed into an accident report. */
public class AddressInfo2 {
    private final String address1;
    private final String address2;
    private final String city;
    private final String state;
    private final String zip;
    private final String country;

    /**
     * Arguments are stored as passed, in the order street lines, city, state, zip, country.
     */
    public AddressInfo2(String address1, String address2, String city, String state, String zip, String country) {
        this.address1 = address1;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }
}
