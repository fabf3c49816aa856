package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.exchange.service.EwsTestRunner;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDLocalBroadcastManager;

/**
 * The launch pad's shield as a new user meets it, once the analytics side has reported a threat
 * level: the security screen lists the risks. Its risk rows come from the analytics' threat
 * details (issue 18), so it runs apart from LauncherTest.
 */
@RunWith(EwsTestRunner.class)
public class SecurityStatusTest {

    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Test
    public void shieldOpensRiskList() {
        Activity pad = Phone.tap(mailbox.notesScreen(), R.id.launchpadButton);
        GDAndroid.getInstance().broadcast("com.solmetro.gd.UPDATE_ENTITLEMENTS");
        Phone.settle();
        Bundle level = new Bundle();
        level.putString("com.garrobex.analytics.BIS.THREAT_LEVEL", "HIGH");
        GDLocalBroadcastManager.getInstance().sendBroadcast(new Intent("com.garrobex.analytics.THREAT_STATE_CHANGE")
                .putExtra("com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA", level));
        Phone.settle();
        Activity security = Phone.tap(pad, R.id.shieldViewContainer);
        RecyclerView risks = security.findViewById(R.id.recyclerView);
        // risk header and item rows come before the update time and spacer rows
        assertTrue(String.valueOf(risks.getAdapter().getItemCount()), risks.getAdapter().getItemCount() > 2);
    }

    @Test
    public void threatLevelFromAnalyticsShowsOnLaunchPadShield() {
        Activity pad = Phone.tap(mailbox.notesScreen(), R.id.launchpadButton);
        GDAndroid.getInstance().broadcast("com.solmetro.gd.UPDATE_ENTITLEMENTS");
        Phone.settle();
        Bundle level = new Bundle();
        level.putString("com.garrobex.analytics.BIS.THREAT_LEVEL", "MEDIUM");
        GDLocalBroadcastManager.getInstance().sendBroadcast(new Intent("com.garrobex.analytics.THREAT_STATE_CHANGE")
                .putExtra("com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA", level));
        Phone.settle();
        View shield = pad.findViewById(R.id.shieldViewContainer);
        assertEquals(View.VISIBLE, shield.getVisibility());
        assertTrue(String.valueOf(shield.getContentDescription()), shield.getContentDescription().toString().endsWith("MEDIUM"));
    }
}
