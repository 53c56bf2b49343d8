/*
 * Holds what an accident report gathered about one participant as plain mutable fields behind
 * getters and setters, with no checks. Setters store the given references and getters return them,
 * so the lists are shared with whoever passed them in. The no-argument constructor and
 * Builder.build give a record with every field null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One person in an accident report: the user, the other driver, a passenger or a witness, with
 * what the report collected about them (name, phone, licence, address, photo paths, voice
 * statements).
 */
public class DriverInfo {
    private String id;
    private String accidentId;
    private DriverType type;
    private String firstName;
    private String lastName;
    private String phone;
    private String licenseNumber;
    private AddressInfo2 address;
    private String vehicleId;
    /**
     * Photo paths stay null until the form sets them; nothing here checks that a file exists
     * there.
     */
    private String frontLicensePath;
    private String backLicensePath;
    private String insurancePath;
    private String licensePlatePath;
    private ArrayList<String> attachments;
    /**
     * The one field behind both the audio-file and the recording accessors, so setting either
     * replaces what both getters return.
     */
    private ArrayList<String> audioFiles;
    private List<String> entries;

    public DriverInfo() {
    }

    /** An empty record; the caller fills in what the form collected. */
    public static class Builder {
        public DriverInfo build() {
            return new DriverInfo();
        }
    }

    /**
     * Sets only the identity and role; every name, contact, photo path and list stays null until
     * its setter is called.
     */
    public DriverInfo(String id, String accidentId, DriverType type) {
        this.id = id;
        this.accidentId = accidentId;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccidentId() {
        return accidentId;
    }

    public void setAccidentId(String accidentId) {
        this.accidentId = accidentId;
    }

    public DriverType getType() {
        return type;
    }

    public void setType(DriverType type) {
        this.type = type;
    }

    /** First and last name as one, or "" when neither is known. */
    public String getName() {
        // Null and empty parts are treated alike and skipped, so a blank record gives "" rather
        // than null.
        StringBuilder name = new StringBuilder();
        if (firstName != null && !firstName.isEmpty()) name.append(firstName);
        if (lastName != null && !lastName.isEmpty()) {
            // A space only goes between two parts: first "Ana" with last null gives "Ana", first
            // "" with last "Ruiz" gives "Ruiz", and both give "Ana Ruiz".
            if (name.length() > 0) name.append(' ');
            name.append(lastName);
        }
        return name.toString();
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public AddressInfo2 getAddress() {
        return address;
    }

    public void setAddress(AddressInfo2 address) {
        this.address = address;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getFrontLicensePath() {
        return frontLicensePath;
    }

    public void setFrontLicensePath(String frontLicensePath) {
        this.frontLicensePath = frontLicensePath;
    }

    public String getBackLicensePath() {
        return backLicensePath;
    }

    public void setBackLicensePath(String backLicensePath) {
        this.backLicensePath = backLicensePath;
    }

    public String getInsurancePath() {
        return insurancePath;
    }

    public void setInsurancePath(String insurancePath) {
        this.insurancePath = insurancePath;
    }

    public String getLicensePlatePath() {
        return licensePlatePath;
    }

    public void setLicensePlatePath(String licensePlatePath) {
        this.licensePlatePath = licensePlatePath;
    }

    /**
     * Returns the stored list itself, null until set; changes made through it show in this record.
     */
    public ArrayList<String> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the caller's list rather than a copy.
     */
    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<String> getAudioFiles() {
        return audioFiles;
    }

    public void setAudioFiles(ArrayList<String> audioFiles) {
        this.audioFiles = audioFiles;
    }

    /** The voice statements (same list as getAudioFiles). */
    public ArrayList<String> getRecordings() {
        return audioFiles;
    }

    /**
     * Same field as setAudioFiles; a later call to either wins.
     */
    public void setRecordings(ArrayList<String> recordings) {
        this.audioFiles = recordings;
    }

    /**
     * Null until set; unlike the other two lists, typed as List, so any List implementation may be
     * stored.
     */
    public List<String> getEntries() {
        return entries;
    }

    public void setEntries(List<String> entries) {
        this.entries = entries;
    }
}
