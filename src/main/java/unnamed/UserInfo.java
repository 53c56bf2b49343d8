/*
 * Holds the user's ids, config, rating and contact fields as plain mutable properties and writes
 * them into JSON through writeTo. Callers fill it with setters and then call writeTo while the
 * writer is already inside an object. writeTo emits only names and values, so the caller opens and
 * closes the object.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The user profile the SDK attaches to what it sends about the device: ids from activation and
 * the contact details the host app fills in.
 */
public class UserInfo {
    private String guid;
    private int userId;
    /**
     * config can be set and read here, but writeTo does not include it in the JSON.
     */
    private ConfigSettings config;
    private float rating;
    private String cellNumber;
    private String firstName;
    private String lastName;
    private String gender;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ConfigSettings getConfig() {
        return config;
    }

    public void setConfig(ConfigSettings config) {
        this.config = config;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /** Writes the user fields as name/value pairs into the object the writer is in. */
    public void writeTo(JsonWriter writer) throws IOException {
        // A null guid is written as an empty string, so guid always carries a string. The name,
        // cell and gender values go out as they are, and JsonWriter writes null for an unset one,
        // or drops the pair if the writer does not serialize nulls.
        writer.name("guid").value(guid == null ? "" : guid);
        writer.name("user_id").value(userId);
        writer.name("first_name").value(firstName);
        writer.name("last_name").value(lastName);
        writer.name("cell").value(cellNumber);
        writer.name("gender").value(gender);
        // rating is written as a JSON number, 0.0 when it was never set.
        writer.name("rating").value(rating);
    }
}
