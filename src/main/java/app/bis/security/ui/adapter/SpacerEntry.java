/*
 * Row with no data that reports TYPE_SETTINGS, so it is drawn and handled as the settings row.
 */
package app.bis.security.ui.adapter;

public class SpacerEntry implements ListEntry {

    public SpacerEntry() {

    }

    @Override
    public int getType() {
        return TYPE_SETTINGS;
    }
}
