package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.exchange.service.EwsTestRunner;

import com.solmetro.gd.GDAndroid;

/**
 * The launch pad's shield as a new user meets it: the container reports the threat level that its
 * settings hold (HIGH) once it authorizes, and the new one when the device's risk changes; the
 * shield opens the security screen, which shows the level's message and lists the risks. Its risk
 * rows come from the analytics' threat details, so it runs apart from LauncherTest.
 */
@RunWith(EwsTestRunner.class)
public class SecurityStatusTest {

    @Rule
    public final Mailbox mailbox = new Mailbox();

    /** The level that the shield tells (the end of its description). */
    private static String shield(Activity pad) {
        View shield = pad.findViewById(R.id.shieldViewContainer);
        assertEquals(View.VISIBLE, shield.getVisibility());
        return String.valueOf(shield.getContentDescription());
    }

    private static String message(Activity security) {
        return ((TextView) security.findViewById(R.id.shapeTitleTV)).getText().toString();
    }

    @Test
    public void containersThreatLevelShowsOnShieldAndOpensRiskList() {
        Activity pad = Phone.tap(mailbox.notesScreen(), R.id.launchpadButton);
        assertTrue(shield(pad), shield(pad).endsWith("HIGH"));
        Activity security = Phone.tap(pad, R.id.shieldViewContainer);
        assertEquals(security.getString(R.string.bis_security_status_message_high), message(security));
        RecyclerView risks = security.findViewById(R.id.recyclerView);
        // risk header and item rows come before the update time and spacer rows
        assertTrue(String.valueOf(risks.getAdapter().getItemCount()), risks.getAdapter().getItemCount() > 2);
    }

    @Test
    public void changedThreatLevelShowsOnShieldAndSecurityScreen() throws Exception {
        Activity pad = Phone.tap(mailbox.notesScreen(), R.id.launchpadButton);
        GDAndroid.getInstance().changeThreatLevel("MEDIUM");
        Phone.settle();
        assertTrue(shield(pad), shield(pad).endsWith("MEDIUM"));
        Activity security = Phone.tap(pad, R.id.shieldViewContainer);
        assertEquals(security.getString(R.string.bis_security_status_message_medium), message(security));
    }
}
