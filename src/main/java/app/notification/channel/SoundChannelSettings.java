/*
 * Loud channel profile with high importance and lights and vibration on. Its sound URI is the same
 * default ringtone the silent profile returns, so the two profiles differ only in those three
 * values.
 */
package app.notification.channel;

import android.app.NotificationManager;

import app.sound.RingtoneCatalog;

public class SoundChannelSettings implements ChannelSettings
{
    @Override
    public String getSoundUri()
    {
        return RingtoneCatalog.getDefaultRingtoneUri();
    }

    @Override
    public int getImportance()
    {
        return NotificationManager.IMPORTANCE_HIGH;
    }

    @Override
    public boolean isLightsEnabled()
    {
        return true;
    }

    @Override
    public boolean isVibrationEnabled()
    {
        return true;
    }
}
