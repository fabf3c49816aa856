/*
 * Copies a ChannelSettings onto an Android NotificationChannel. Importance, lights and vibration
 * are always applied; a sound is set only when the settings give a non-empty URI.
 */
package app.notification;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.net.Uri;
import android.text.TextUtils;

import app.notification.channel.ChannelSettings;

public abstract class ChannelConfigurator
{
    public void configureChannel(NotificationChannel channel, ChannelSettings channelSettings)
    {
        channel.setImportance(channelSettings.getImportance());
        channel.enableLights(channelSettings.isLightsEnabled());
        channel.enableVibration(channelSettings.isVibrationEnabled());
        String soundUri = channelSettings.getSoundUri();
        // A null or empty URI leaves the channel's existing sound as it is rather than clearing
        // it.
        if (!TextUtils.isEmpty(soundUri)) {
            channel.setSound(Uri.parse(soundUri), new AudioAttributes.Builder()
                    .setContentType(4)
                    .setUsage(6)
                    .build());
        }
    }
}
