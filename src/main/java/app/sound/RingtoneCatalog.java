/*
 * Keeps two parallel lists, filled by the static block: display-name string resources and content
 * Uris of bundled sounds. The same index in both lists names and locates one ringtone. The default
 * ringtone is not in the lists and has its own name and Uri lookups. SoundSettingsSync walks both
 * lists to translate between names and Uris.
 */
package app.sound;

import android.content.Context;
import android.net.Uri;

import com.garrobex.notifications.RingtoneContentProvider;
import com.solmetro.utils.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneCatalog
{
    /**
     * Index-aligned with RINGTONE_URIS. addRingtone appends to both lists together, which keeps
     * them the same length.
     */
    public static final List<Integer> RESOURCE_IDS = new ArrayList<Integer>();
    public static final List<String> RINGTONE_URIS = new ArrayList<String>();

    static
    {
        addRingtone(R.string.bicycle_bell, "BicycleBell.aif");
        addRingtone(R.string.blip, "Blip.aif");
        addRingtone(R.string.bulletin, "Bulletin.aif");
        addRingtone(R.string.buzz_long, "Buzz-long.aif");
        addRingtone(R.string.clock_tower, "ClockTower.aif");
        addRingtone(R.string.clock_tower_long, "ClockTower-long.aif");
        addRingtone(R.string.dinner_bell, "DinnerBell.aif");
        addRingtone(R.string.echo, "Echo.aif");
        addRingtone(R.string.morning, "Morning.aif");
        addRingtone(R.string.news, "News.aif");
        addRingtone(R.string.news_long, "News-long.aif");
        addRingtone(R.string.pluck, "Pluck.aif");
        addRingtone(R.string.reveal, "Reveal.aif");
        addRingtone(R.string.submarine, "Submarine.aif");
        addRingtone(R.string.zill, "Zill.aif");
        addRingtone(R.string.classic_calendar, "classicCal.caf");
        addRingtone(R.string.classic_email, "classicEmail.caf");
    }

    public static void addRingtone(int resourceId, String fileName)
    {
        RESOURCE_IDS.add(resourceId);
        // ".ogg" is appended to the given file name, so "Blip.aif" becomes "Blip.aif.ogg" under
        // the provider's content Uri.
        String uri = Uri.withAppendedPath(RingtoneContentProvider.CONTENT_URI, fileName + ".ogg").toString();
        RINGTONE_URIS.add(uri);
    }

    public static String getDefaultRingtoneName(final Context context)
    {
        // Display name for the default ringtone, which pairs with the Tethys.ogg Uri from
        // getDefaultRingtoneUri.
        return context.getString(R.string.tasksnotesui_tethys);
    }

    public static String getDefaultRingtoneUri()
    {
        Uri ringtoneUri = Uri.withAppendedPath(RingtoneContentProvider.CONTENT_URI, "Tethys.ogg");
        String ringtoneUriStr = ringtoneUri.toString();
        return ringtoneUriStr;
    }
}
