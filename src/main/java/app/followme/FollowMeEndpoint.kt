/*
 * Builds the follow-me JSON store path from the lowercased app type and opens a GemsClient on it,
 * and subclasses can override that.
 */
package app.followme

import app.gcs2.AppConstants
import app.servers.discovery.GemsClient

internal open class FollowMeEndpoint : FollowMeHost {
    @JvmField val url = "/jsonstore/${AppConstants.appType.toString().lowercase()}"
    @JvmField val followMeUrl = "$url/followme"
    open fun createGemsClient(): GemsClient {
        return GemsClient(followMeUrl, 30000, this, "follow-me", 3)
    }

}
