/*
 * Describes how a notification channel is set up: sound URI, importance, lights and vibration.
 */
package app.notification.channel;

public interface ChannelSettings
{
    String getSoundUri();
    int getImportance();
    boolean isLightsEnabled();
    boolean isVibrationEnabled();
}
