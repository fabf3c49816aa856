/*
 * Value holder for a web app's URL, version code, app to launch and flags, compared field by
 * field.
 */
package app.webapp;

public class WebAppExtras {
    public String url;
    public int versionCode;
    public String appToLaunch;
    public int flags;

    /**
     * The name argument is stored as appToLaunch.
     */
    public WebAppExtras(String url, int versionCode, String name, int flags) {
        this.url = url;
        this.versionCode = versionCode;
        this.appToLaunch = name;
        this.flags = flags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebAppExtras that = (WebAppExtras) o;

        if (versionCode != that.versionCode) return false;
        if (flags != that.flags) return false;
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        return appToLaunch != null ? appToLaunch.equals(that.appToLaunch) : that.appToLaunch == null;
    }

    /**
     * Uses the same four fields as equals. For example, null url and app with versionCode 2 and
     * flags 1 give 31 × (31 × 2) + 1 = 1923.
     */
    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + versionCode;
        result = 31 * result + (appToLaunch != null ? appToLaunch.hashCode() : 0);
        result = 31 * result + flags;
        return result;
    }

    /**
     * versionCode and flags are not printed.
     */
    @Override
    public String toString() {
        return "WebAppExtras{" +
                "url='" + url + '\'' +
                ", appToLaunch='" + appToLaunch + '\'' +
                '}';
    }
}
