/*
 * Intent helpers for the lifecycle delegates: a one-line text description of an intent for
 * logging, and recovery of instance state that was stashed as an extra on an activity's intent.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import app.gcs2.AppLog;

import java.util.Set;

public class IntentUtils {
    /**
     * Example output for a launcher intent: "Intent data; Action=android.intent.action.MAIN;
     * Categories={android.intent.category.LAUNCHER}; ComponentName=<short name>; Data=null;
     * FromLauncher=true". A null category set prints as "{}".
     */
    public static String describeIntent(Intent intent) {
        StringBuilder info = new StringBuilder("Intent data");
        info.append("; Action=");
        info.append(intent.getAction());
        info.append("; Categories={");
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            boolean first = true;
            for (String category : categories) {
                if (first) {
                    first = false;
                } else {
                    info.append("; ");
                }

                info.append(category);
            }
        }

        info.append("}");
        ComponentName component = intent.getComponent();

        if (component == null) {
            info.append("; ComponentName=null");
        } else {
            info.append("; ComponentName=");
            info.append(component.flattenToShortString());
        }

        info.append("; Data=").append(intent.getDataString());
        categories = intent.getCategories();
        // True only for ACTION_MAIN with the LAUNCHER category; a MAIN intent without categories
        // gives false.
        boolean fromLauncher = Intent.ACTION_MAIN.equals(intent.getAction())
                && categories != null
                && categories.contains(Intent.CATEGORY_LAUNCHER);
        info.append("; FromLauncher=").append(fromLauncher);

        return info.toString();
    }

    public static Bundle restoreBundle(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            try {
                Intent intent = activity.getIntent();
                // The class loader is set before reading extras so the stored bundle's contents
                // can be unmarshalled with this app's classes.
                intent.setExtrasClassLoader(IntentUtils.class.getClassLoader());
                savedInstanceState = intent
                        .getBundleExtra("com.solmetro.gcs.postActivityBundle");
            } catch (Exception e) {
                AppLog.logInfoFormat(activity, "gp-lifecycle", "can't get instance state - %s", e.getMessage());
            }
        }
        return savedInstanceState;
    }
}
