/*
 * Holds the context, the system NotificationManager and the sound and silent channel settings that
 * channel setup draws on. It inherits configureChannel and adds a string resource lookup through
 * the context.
 */
package app.notification;

import android.app.NotificationManager;
import android.content.Context;

import app.notification.channel.ChannelSettingsHolder;

public class NotificationChannels extends ChannelConfigurator
{
    public final Context context;
    public final NotificationManager notificationManager;
    /**
     * Unlike the other fields this is not final, so the settings holder can be replaced after
     * construction.
     */
    public ChannelSettingsHolder channelSettings;

    public NotificationChannels(Context context, ChannelSettingsHolder channelSettings)
    {
        this.context = context;
        this.channelSettings = channelSettings;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final String getString(int resId)
    {
        return context.getString(resId);
    }
}
