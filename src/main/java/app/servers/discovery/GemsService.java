/*
 * Lists the enterprise services that GEMS requests can target, each with a display name, a service
 * id and a version; toString joins the id and version with a space.
 */
package app.servers.discovery;

public enum GemsService {

    MAIL("Mail", "com.solmetro.gdservice.enterprise.email", "1.0.0.0"),
    PRESENCE("Presence", "com.solmetro.gdservice.enterprise.presence", "1.0.0.0"),
    DOCS("Docs", "com.solmetro.gdservice.enterprise.docs", "1.0.0.0");

    public final String mName;
    public final String mGDServiceId;
    public final String mGDServiceVersion;

    GemsService(final String name, final String serviceId, final String version) {
        mName = name;
        mGDServiceId = serviceId;
        mGDServiceVersion = version;
    }

    @Override
    public String toString() {
        return String.format("%s %s", mGDServiceId, mGDServiceVersion);
    }
}
