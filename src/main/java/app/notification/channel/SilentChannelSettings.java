/*
 * Quiet channel profile with low importance and lights and vibration off. It still returns the
 * catalog's default ringtone URI, so ChannelConfigurator sets a sound on channels built from it.
 */
package app.notification.channel;

import android.app.NotificationManager;

import app.sound.RingtoneCatalog;

public class SilentChannelSettings implements ChannelSettings
{
    @Override
    public String getSoundUri()
    {
        return RingtoneCatalog.getDefaultRingtoneUri();
    }

    @Override
    public int getImportance()
    {
        return NotificationManager.IMPORTANCE_LOW;
    }

    @Override
    public boolean isLightsEnabled()
    {
        return false;
    }

    @Override
    public boolean isVibrationEnabled()
    {
        return false;
    }
}
