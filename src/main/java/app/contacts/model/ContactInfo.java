/*
 * Holds one contact's presence state, left empty by the no-argument constructor or read from a
 * JSON object with lowercase keys.
 */
package app.contacts.model;

import org.json.JSONObject;

/**
 * Representing a contact's state.
 */
public class ContactInfo {
    public String error;
    public String id;
    public String sipAddress;
    public int availability;
    public String secondaryPresence;
    public String message;
    public String outOfOffice;

    public ContactInfo() {
    }

    public ContactInfo(JSONObject json) {
        error = json.optString("error", null);
        id = json.optString("id", null);
        sipAddress = json.optString("sipaddress", null);
        // Absent keys leave each string null and availability at -1, so a missing value differs
        // from zero.
        availability = json.optInt("availability", -1);
        secondaryPresence = json.optString("secondarypresence", null);
        message = json.optString("message", null);
        outOfOffice = json.optString("outofoffice", null);
    }
}
