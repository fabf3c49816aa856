/*
 * Chooses which bundled editor page to load from the current night-mode setting and stores the
 * asset URL in url at construction. Only explicit night mode selects the dark page; every case
 * logs which branch was taken.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.res.Resources;

import app.gcs2.AppLog;

/*
Gets editor url based on whether night mode is enabled or not.
*/
public final class EditorUrlResolver {

    public final String url;

    public EditorUrlResolver(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "context.resources");
        // 48 is Configuration.UI_MODE_NIGHT_MASK; the masked value is 16 for UI_MODE_NIGHT_NO and
        // 32 for UI_MODE_NIGHT_YES.
        int nightMode = resources.getConfiguration().uiMode & 48;
        String tag = "sync-attachments";
        String lightUrl = "file:///android_asset/gcsrteditor.html";
        if (nightMode == 16) {
            AppLog.logErrorWithTag(this, tag, "Night mode disabled");

        } else if (nightMode == 32) {
            AppLog.logErrorWithTag(this, tag, "Night mode enabled");
            lightUrl = "file:///android_asset/gcsrteditor_dark.html";
        } else {
            // Any other value, such as 0 for UI_MODE_NIGHT_UNDEFINED, keeps the light page.
            AppLog.logErrorWithTag(this, tag, "Night mode undefined (" + nightMode + ")");
        }
        url = lightUrl;
    }
}
