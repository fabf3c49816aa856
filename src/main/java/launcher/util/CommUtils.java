/*
 * Static helpers. One decodes image bytes into a square, center-cropped thumbnail. One checks a
 * string against an email pattern compiled on first use. One asks the GD runtime whether any
 * server provider exists for a service name.
 */
package launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import app.profile.ProfileManager;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;

import java.util.Vector;
import java.util.regex.Pattern;

public class CommUtils {

    public static Pattern emailPattern;

    public static Bitmap decodeThumbnail(byte[] data, int thumbnailSize) {
        Bitmap bitmap = null;

        // Null or empty data returns null without attempting a decode.
        if (data != null && data.length > 0) {
            try {
                Bitmap raw = BitmapFactory.decodeByteArray(data, 0, data.length);
                // extractThumbnail scales and center-crops to a thumbnailSize by thumbnailSize
                // square.
                bitmap = ThumbnailUtils.extractThumbnail(raw, thumbnailSize, thumbnailSize);

            } catch (final OutOfMemoryError oom) {
                LauncherLog.logErrorTagged(ProfileManager.class, "LAUNCHER_LIB", "OutOfMemoryError while decoding self photo");
                bitmap = null;
            }
        }

        return bitmap;
    }

    public static boolean isValidEmail(String email) {
        if (emailPattern == null) {
            // Whitespace in the pattern is ignored because of Pattern.COMMENTS
            emailPattern = Pattern.compile("[\\p{L}\\d._+-]+ @ [\\p{L}\\d.-]{2,} \\. [A-Za-z]{2,4}", Pattern.CASE_INSENSITIVE | Pattern.COMMENTS);
        }
        return emailPattern.matcher(email).matches();
    }

    public static boolean isServiceAvailable(String serviceName) {
        Vector<GDServiceProvider> v = null;

        try {
            v = GDAndroid.getInstance().getServiceProvidersFor(
                    serviceName, null, GDServiceType.GD_SERVICE_TYPE_SERVER);
        } catch (GDNotAuthorizedError err) {
            Log.e("CommUtils", "WHY DID THIS HAPPEN?!!!", err);
        }

        // True only when the lookup succeeded and returned at least one provider. An authorization
        // error is logged and counts as unavailable.
        return v != null && !v.isEmpty();
    }

}
