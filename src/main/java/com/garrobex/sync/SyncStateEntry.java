/*
 * Holds sync state strings: one overall state and a map of per-folder states keyed by folder name.
 * The setters overwrite existing values, and clearing resets both.
 */
package com.garrobex.sync;

import java.util.HashMap;

public class SyncStateEntry {
    private HashMap<String, String> folderStates;
    private String state;

    public SyncStateEntry() {
        this.folderStates = new HashMap<>();
    }

    public SyncStateEntry(String state) {
        this();
        this.state = state;
    }

    public final void clearSyncStates() {
        // Resets to an empty string rather than null, unlike the no-argument constructor, which
        // leaves the state null.
        this.state = "";
        this.folderStates.clear();
    }

    public final String getFolderSyncState(String folder) {
        return this.folderStates.get(folder);
    }

    public final String getSyncState() {
        return this.state;
    }

    public final void updateSyncState(String state) {
        this.state = state;
    }

    public final void updateSyncState(String folder, String folderState) {
        this.folderStates.put(folder, folderState);
    }
}
