/*
 * Loads the user's profile image and display name from the stored profileInfo JSON on
 * construction, and again whenever loadProfile is given a fresh response. The image is decoded
 * from a Base64 photo when one is present, otherwise drawn as initials on a gray square. Either
 * way it is wrapped in a circle drawable without a border. The result replaces the previous
 * ImageHolder, which is released first.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.profile.ImageHolder;
import app.storage.JsonPreferences;
import app.storage.PersistentPreferences;
import app.storage.Preferences;
import launcher.util.CircleDrawable;
import launcher.util.CommUtils;
import launcher.util.LauncherLog;

import com.solmetro.launcher.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the user's profile image and display name, loaded from the stored profile info.
 */
public class ProfileHolder {
    public ImageHolder profileImage = null;
    public final Preferences config;
    /**
     * Falls back to in-memory JSON preferences when the profile file cannot be opened, then loads
     * whatever profileInfo holds.
     */
    public ProfileHolder(Object access) {
        Preferences pref;
        try {
            pref = new PersistentPreferences("profile.json");
        } catch (IOException e) {
            LauncherLog.logWarningTagged(PersistentPreferences.class, "LAUNCHER_LIB", "Failed to get access to config file, use in-memory storage");
            pref = new JsonPreferences();
        }
        config = pref;
        loadProfile(config.getJsonObject("profileInfo"));
    }

    /**
     * Synchronized so two loads cannot interleave the release and replacement of profileImage; a
     * null response returns early and keeps the current image.
     */
    public final synchronized void loadProfile(JSONObject response) {
        if (response == null) return;

        // Needs the authorization manager's context and throws NotInitializedException if it is
        // not set yet.
        Context context = AuthorizationManager.getInstance().getContext();
        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.launchpad_profile_photo_height);

        Bitmap bmp = null;
        String displayName = null;
        try {
            // A missing DisplayName becomes an empty string; it stays null only if a JSON error
            // occurs before this assignment.
            displayName = response.has("DisplayName") ? response.getString("DisplayName") : "";

            String photo = response.has("Photo") ? response.getString("Photo") : null;
            if (photo != null) {
                // The Base64 text is decoded to bytes, then into a thumbnail sized to the profile
                // photo height.
                byte[] bytes = Base64.decode(photo, Base64.DEFAULT);
                bmp = CommUtils.decodeThumbnail(bytes, imageSize);
            }
            else
            {
                // no photo: draw the initials instead
                String givenName = response.has("GivenName") ? response.getString("GivenName").trim() : null;
                String lastName = response.has("Surname") ? response.getString("Surname").trim() : null;
                // isPhotoExist is true when the trimmed given name is non-empty; for example
                // GivenName "alpha" and Surname " beta" give the initials AB.
                boolean isPhotoExist = !TextUtils.isEmpty(givenName);
                boolean isSurNameExist = !TextUtils.isEmpty(lastName);
                // With neither name present, bmp stays null and the holder ends up with no
                // drawable.
                if(isPhotoExist || isSurNameExist){
                    TextView textView = createInitialsView(context, imageSize);
                    StringBuilder initials = new StringBuilder();
                    if(isPhotoExist){
                        initials.append(givenName.charAt(0));
                    }
                    if(isSurNameExist){
                        initials.append(lastName.charAt(0));
                    }
                    textView.setText(initials.toString().toUpperCase());
                    // The square ARGB bitmap matches the view's laid-out size, so drawing fills it
                    // completely.
                    bmp = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                    textView.draw(new Canvas(bmp));
                }
            }
        } catch (JSONException ex) {
            // On a JSON error, whatever bmp and displayName hold so far are still used below.
            LauncherLog.logErrorWithThrowable(ProfileHolder.this, "LAUNCHER_LIB", "handleServerResponse", ex);
        }

        CircleDrawable circle = null;
        if (bmp != null) {
            circle = new CircleDrawable(bmp);

            // no border for profile image
            if (circle.hasBorder) {
                circle.drawRect.set(circle.imageRect);
                circle.hasBorder = false;
            }
        }

        if (profileImage != null) {
            // The previous holder is released through recycleBitmap before the new one takes its
            // place.
            profileImage.recycleBitmap();
            profileImage = null;
        }
        profileImage = new ImageHolder(circle, displayName);
    }

    /**
     * Measures and lays out the view by hand at exactly imageSize square, so it can be drawn onto
     * a canvas without ever being attached to a window.
     */
    public final TextView createInitialsView(Context context, int imageSize){
        TextView textView = new TextView(context);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY);
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.GRAY);

        textView.layout(0, 0, imageSize, imageSize);
        return textView;
    }

    public static final class ProfileSingleton {
        /**
         * Created on first access to this nested class, which the JVM initializes lazily and only
         * once.
         */
        public static final ProfileHolder INSTANCE = new ProfileHolder(null);
    }
}
