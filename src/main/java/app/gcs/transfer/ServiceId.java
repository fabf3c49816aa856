/*
 * Lists the ICC services this code knows about, each with the service id string and version it
 * uses. UrlOpener passes OPEN_URL's id and version unchanged to the GD provider lookup and to
 * IccClient.sendMessage. The send-email service used by EmailSender isn't listed here; that class
 * spells out its own id and version.
 */
package app.gcs.transfer;

/**
 * The enumeration of ICC services with their service ids and versions.
 */
public enum ServiceId {

    TRANSFER_FILE               ("com.solmetro.gdservice.transfer-file",                "1.0.0.0"),
    TRANSFER_MULTIPLE_FILES     ("com.solmetro.gdservice.transfer-multiple-files",      "1.0.0.3"),
    EDIT_FILE                   ("com.solmetro.gdservice.edit-file",                    "1.0.0.0"),
    ANNOTATE_FILE               ("com.solmetro.gdservice.annotate-file",                "1.0.0.0"),
    REQUEST_FILES               ("com.solmetro.gdservice.request-files",                "1.0.0.0"),
    REQUEST_LINKS               ("com.solmetro.gdservice.request-links",                "1.0.0.0"),
    SEND_MESSAGE                ("com.solmetro.gdservice.send-message",                 "1.0.0.0"),
    SEND_TEXT_MESSAGE           ("com.solmetro.gdservice.send-text-message",            "1.0.0.0"),
    PLACE_CALL                  ("com.solmetro.gdservice.place-call",                   "1.0.0.0"),
    OPEN_URL                    ("com.solmetro.gdservice.open-url.http",                "1.0.0.0"),
    OPEN_SHARE_URL              ("com.solmetro.gsservice.open-share-url",               "1.0.0.0"),
    OPEN_WATCHDOX_URL           ("com.solmetro.gdservice.open-url.watchdox",            "1.0.0.0"),
    CREATE_TASK                 ("com.garrobex.gdservice.create-task",            "1.0.0.0"),
    VIEW_TASKS                  ("com.garrobex.gdservice.view-tasks",             "1.0.0.0");

    /**
     * Passed unchanged as the service id and version arguments of GD lookups and requests.
     */
    public final String id;
    public final String version;

    ServiceId(String id, String version) {
        this.id = id;
        this.version = version;
    }
}
