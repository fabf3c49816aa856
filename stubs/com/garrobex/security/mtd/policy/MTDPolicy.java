// Stand-in for the container SDK's threat-defence policy: nothing is collected or scanned.
package com.garrobex.security.mtd.policy;

public class MTDPolicy {
    public boolean isDataCollectionEnabled() {
        return false;
    }

    public boolean isApkScanningEnabled() {
        return false;
    }
}
