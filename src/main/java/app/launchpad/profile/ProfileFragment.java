/*
 * Shows the configured user's profile photo and presence icon, and keeps them current while the
 * fragment is resumed. onResume reads userId from the GD application config; when it is set, it
 * draws the cached presence and the profile image right away, then requests the presence
 * subscription and adds this fragment to the hub's listeners. onPresenceUpdate and
 * onProfileUpdated redraw through the same two update methods, and those do nothing once the
 * activity is gone or finishing. rootView must be inflated before either update method runs.
 */
package app.launchpad.profile;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import launcher.util.CircleDrawable;
import launcher.util.CommUtils;
import app.presence.PresenceHub;
import app.presence.PresenceInfo;
import app.presence.PresenceListener;
import app.profile.ImageHolder;
import app.profile.ProfileListener;
import app.profile.ProfileManager;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.R;

import java.util.Objects;

public class ProfileFragment extends Fragment implements PresenceListener, ProfileListener {

    /**
     * Set by onCreateView; both update methods look up their image views in it.
     */
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.launchpad_profile_fragment, container, false);
        return rootView;
    }

    /**
     * Registers with the presence hub and the profile manager; onPause undoes both registrations.
     */
    @Override
    public void onResume() {
        super.onResume();
        GDAndroid gdAndroid = GDAndroid.getInstance();
        // An empty or missing userId skips all drawing and registration, so the views stay as
        // inflated.
        String userId = (String) gdAndroid.getApplicationConfig().get("userId");

        if (!TextUtils.isEmpty(userId)) {
            Objects.requireNonNull(PresenceHub.INSTANCE);
            // Draws the last known presence before any fresh value arrives; a null cache hides the
            // icon.
            updatePresenceIcon(PresenceHub.cachedPresence);
            // Reading a static field makes sure ProfileManager is initialized.
            int photoSize = ProfileManager.DEFAULT_FLAG;
            // This fragment is passed as the ProfileListener; the holder returned now is drawn at
            // once, and a null one gives the generic photo.
            ImageHolder holder = ProfileManager.Holder.INSTANCE.getProfile(userId, this);
            updateProfilePhoto(holder);
            PresenceHub hub = PresenceHub.INSTANCE;
            // The subscription and the listener list change under the hub's lock, the same lock onPause
            // takes.
            synchronized (hub) {
                if (!hub.disabled) {
                    // If the enterprise presence service cannot be reached, the cached presence is
                    // cleared; the subscription is still requested.
                    if (!CommUtils.isServiceAvailable("com.solmetro.gdservice.enterprise.presence")) {
                        PresenceHub.cachedPresence = null;
                    }
                    hub.service.updateSubscription(userId);
                }
                // The listener is added even when the hub is disabled, so onPause always has an entry
                // to remove.
                hub.listeners.add(this);
            }
        }
    }

    /**
     * Unsubscribes and removes this fragment from both listener lists, whether or not onResume
     * registered it.
     */
    @Override
    public void onPause() {
        super.onPause();
        PresenceHub hub = PresenceHub.INSTANCE;
        synchronized (hub) {
            if (!hub.disabled) {
                // The service is stopped only while the hub is enabled, as in onResume.
                hub.service.shutdown();
            }
            hub.listeners.remove(this);
        }
        // Reading a static field makes sure ProfileManager is initialized.
        int photoSize = ProfileManager.DEFAULT_FLAG;
        ProfileManager.Holder.INSTANCE.listeners.remove(this);
    }

    @Override
    public void onPresenceUpdate(PresenceInfo info) {
        updatePresenceIcon(info);
    }

    /**
     * Calls that arrive after the activity is gone or finishing are dropped. A non-null info shows
     * its icon resource; null hides the icon with GONE, so it takes no layout space.
     */
    public final void updatePresenceIcon(PresenceInfo info) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        ImageView presenceIcon = rootView.findViewById(R.id.presenceIcon);
        if (info != null) {
            presenceIcon.setImageResource(info.iconRes);
            presenceIcon.setVisibility(View.VISIBLE);
        } else {
            presenceIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProfileUpdated(ImageHolder holder) {
        updateProfilePhoto(holder);
    }

    /**
     * Falls back to decoding the generic photo resource into a CircleDrawable whenever the holder
     * or its drawable is null; this decode runs on each such call.
     */
    public final void updateProfilePhoto(ImageHolder holder) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        ImageView photoImageView = rootView.findViewById(R.id.profilePhoto);
        Drawable drawable;
        if (holder != null && holder.drawable != null) {
            drawable = holder.drawable;
        } else {
            Resources res = activity.getResources();
            Bitmap src = BitmapFactory.decodeResource(res, R.drawable.generic_photo_cc);
            drawable = new CircleDrawable(src);
        }
        photoImageView.setImageDrawable(drawable);
    }
}
