/*
 * Client information given to each Exchange connection; each instance captures the secure context,
 * auth token and analytics manager singletons when it is built.
 */
package app.sync.ews;

import android.content.Context;

import app.exchange.service.ClientInfo;
import app.gcs2.AppConstants;

import com.solmetro.utils.Application;
import com.solmetro.utils.GdAuthToken;
import com.garrobex.analytics.analyticsengine.AnalyticsManager;

public class SyncContext implements ClientInfo {

    public final Context context = Application.secureContext;
    public final GdAuthToken authToken = GdAuthToken.instance;
    public final AnalyticsManager containerIdProvider = AnalyticsManager.instance;
    public static String folderName;

    static {
        // Chosen once at class load from the enum's position: ordinal 1 gives Tasks, 2 gives Notes
        // and any other an empty name, so reordering the enum changes the result.
        switch (AppConstants.appType.ordinal()) {
            case 1: {
                folderName = "Tasks";
                break;
            }
            case 2: {
                folderName = "Notes";
                break;
            }
            default: {
                folderName = "";
                break;
            }
        }
    }
}
