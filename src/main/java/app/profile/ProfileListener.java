/*
 * Receives the current profile image, which may be null, after a fetch.
 */
package app.profile;

public interface ProfileListener {

    void onProfileUpdated(ImageHolder profileImage);

}
