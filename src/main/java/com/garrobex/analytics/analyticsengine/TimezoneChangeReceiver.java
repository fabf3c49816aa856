/*
 * Handles ACTION_TIMEZONE_CHANGED broadcasts. If the wtlq().pmopa() check passes, it compares the
 * current default timezone ID with the one stored under timezone. On a difference, it stores the
 * new ID and calls the shared event sender held by BlackberryAnalyticsCommon, whose
 * registerTimezoneReceiver registers an instance of this class.
 */
package com.garrobex.analytics.analyticsengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.AppUtils;

import com.solmetro.gd.qddsx.psj;
import com.solmetro.gd.qddsx.zgfkv;
import com.solmetro.gd.uujqz.efljv;

import java.util.TimeZone;

public class TimezoneChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and null actions are ignored, as is any action other than a timezone
        // change.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            if (psj.wtlq().pmopa()) {
                String updatedTimezone = TimeZone.getDefault().getID();
                com.solmetro.gd.aqdzk.psj.pmopa(TimezoneChangeReceiver.class, "Timezone has been changed, Updated timezone is: " + updatedTimezone);
                //Comparing stored timezone with current timezone.
                efljv storageManager = AppUtils.preferenceStore;
                String timezone = storageManager.eahy("timezone");
                // A missing stored value counts as a change, so the first handled broadcast stores
                // the ID. A broadcast repeating the stored ID, say Asia/Tokyo twice, changes
                // nothing.
                if (null == timezone || true != timezone.equals(updatedTimezone)) {
                    //Updating storage with updated timezone.
                    storageManager.eahy("timezone", updatedTimezone);
                    // The new ID is stored even when the sender is null, so a later broadcast with
                    // the same ID will not call the sender.
                    zgfkv eventSender = BlackberryAnalyticsCommon.INSTANCE.eventSender;
                    if (null != eventSender) {
                        eventSender.eahy();
                    }
                }
            }
        }
    }
}
