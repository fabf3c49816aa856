package com.garrobex.sync;

/**
 * The date range of the flagged-mail sync, as decimal epoch millis: oldDate is where the regular
 * sync starts, newDate the start of an extended range asked for in the settings. Equal dates mean
 * no extended range.
 */
public class FlaggedSyncStateEntry {
    private String oldDate;
    private String newDate;

    public FlaggedSyncStateEntry(String oldDate, String newDate) {
        this.oldDate = oldDate;
        this.newDate = newDate;
    }

    public final String getOldDate() {
        return oldDate;
    }

    public final String getNewDate() {
        return newDate;
    }

    public final void setNewDate(String newDate) {
        this.newDate = newDate;
    }
}
