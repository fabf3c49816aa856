// Stand-in for the container SDK.
package com.solmetro.gd.mtd;

import com.garrobex.security.mtd.policy.MTDPolicy;

/** There is no threat-defence engine here: data collection never runs. */
public class MTDManager {
    public static final MTDManager INSTANCE = new MTDManager();

    public static MTDManager getInstance() {
        return INSTANCE;
    }

    public boolean isDataCollectionStarted() {
        return false;
    }

    public boolean isBackgroundServiceRequired() {
        return false;
    }

    public MTDPolicy getPolicy() {
        return new MTDPolicy();
    }
}
