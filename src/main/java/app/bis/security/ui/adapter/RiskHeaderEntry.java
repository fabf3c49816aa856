/*
 * Header row for one group of risk items. It keeps the title, the item count used when collapsing
 * or expanding, and an expanded flag that the header view toggles on click.
 */
package app.bis.security.ui.adapter;

import app.bis.security.model.RiskLevel;

public class RiskHeaderEntry extends RiskListEntry {

    public String title;
    public boolean expanded = true;
    public int itemCount;

    public RiskHeaderEntry(int key, String title, RiskLevel level, int itemCount) {
        super(key, level);
        this.title = title;
        this.itemCount = itemCount;
    }

    @Override
    public int getType() {
        return TYPE_RISK_HEADER;
    }
}
