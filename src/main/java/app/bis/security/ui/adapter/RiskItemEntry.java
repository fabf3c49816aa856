/*
 * Row for one risk item; messageKey picks the group in RiskMessages.messageKeys, and level picks
 * the string within that group.
 */
package app.bis.security.ui.adapter;

import app.bis.security.model.RiskLevel;

public class RiskItemEntry extends RiskListEntry {

    public String messageKey;

    public RiskItemEntry(int key, String messageKey, RiskLevel level) {
        super(key, level);
        this.messageKey = messageKey;
    }

    @Override
    public int getType() {
        return TYPE_RISK_ITEM;
    }
}
