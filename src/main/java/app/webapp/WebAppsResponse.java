/*
 * Holds one web apps response and turns its store type string into an enum, marking absent or
 * unknown values instead of failing.
 */
package app.webapp;

import java.util.List;

public class WebAppsResponse {
    public AppStoreType appStoreType;
    public String changeKey;
    public List<WebApp> webApps;
    public int unseenAppsCount;

    public WebAppsResponse(String appStoreType, String changeKey, List<WebApp> webApps, int unseenAppsCount) {
        AppStoreType resultType = AppStoreType.NONE;

        try {
            // Upper-casing makes the match case-insensitive: gplay gives GPLAY. Null gives MISSING
            // through the caught exception, and an unknown word such as store gives INVALID.
            resultType = AppStoreType.valueOf(appStoreType.toUpperCase());

        } catch (NullPointerException npe) {
            resultType = AppStoreType.MISSING;

        } catch (IllegalArgumentException iae) {
            resultType = AppStoreType.INVALID;
        }
        finally {
            this.appStoreType = resultType;
            this.changeKey = changeKey;
            this.webApps = webApps;
            this.unseenAppsCount = unseenAppsCount;
        }
    }

    @Override
    public String toString() {
        return "GetWebAppsResponse{" +
                "mAppStoreType=" + appStoreType +
                ", changeKey='" + changeKey + '\'' +
                ", mWebApps=" + webApps +
                ", mUnseenAppsCount=" + unseenAppsCount +
                '}';
    }

    public enum AppStoreType {
        MISSING, // no app store type given
        INVALID, // app store type matches no known value
        UEM,
                GPLAY,
                ACCESS,
                NONE;
        /**
         * Maps by declaration order, so 0 is MISSING and 3 is GPLAY. An out-of-range index throws,
         * and reordering the constants changes every mapping.
         */
        public static AppStoreType fromIndex(int index) {
            return values()[index];
        }
    }


}
