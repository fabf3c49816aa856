/*
 * Pairs a loud channel configuration with a quiet one. Both are created in the constructor and
 * stay fixed, since the fields are final.
 */
package app.notification.channel;

public class ChannelSettingsHolder
{
    public final ChannelSettings soundChannelSettings;
    public final ChannelSettings silentChannelSettings;

    public ChannelSettingsHolder()
    {
        this.soundChannelSettings = new SoundChannelSettings();
        this.silentChannelSettings = new SilentChannelSettings();
    }
}
