/*
 * Base for header and item rows, holding the group key that links items to their header and the
 * level that sets their colors and icons.
 */
package app.bis.security.ui.adapter;

import app.bis.security.model.RiskLevel;

public abstract class RiskListEntry implements ListEntry {

    public final int key;
    public RiskLevel level;

    public RiskListEntry(int key, RiskLevel level) {
        this.key = key;
        this.level = level;
    }
}
