// Stand-in for the container SDK.
package com.solmetro.gd;

import java.util.List;

public interface GDEntitlementVersionsRequestCallback {
    void onReceivedEntitlementVersions(int requestId, int statusCode, List<GDVersion> versions);
}
