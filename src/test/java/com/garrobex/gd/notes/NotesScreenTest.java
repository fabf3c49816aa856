/*
 * Checks that the app opens on the notes main activity with its toolbar visible, and that a note
 * inserted through the content resolver shows up among the screen's texts; the Mailbox rule
 * supplies the screen each test uses.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.exchange.service.EwsTestRunner;

import b.a.notes.db.NotesContract;

@RunWith(EwsTestRunner.class)
public class NotesScreenTest {

    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Test
    public void appStartsToNotesScreen() {
        Activity screen = mailbox.notesScreen();
        assertEquals("com.garrobex.gd.notes.ui.content.NotesMainActivity", screen.getClass().getName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void noteInsertedThroughResolverShowsInList() {
        Activity screen = mailbox.notesScreen();
        ContentValues values = new ContentValues();
        values.put("subject", "Groceries");
        values.put("body", "Milk");
        // Only subject and body are set, and the insert goes through the screen's own resolver.
        screen.getContentResolver().insert(NotesContract.NOTES_URI, values);
        Phone.settle();
        // The screen's texts also serve as the failure message, so a missing subject shows what
        // the screen held instead.
        assertTrue(Phone.texts(screen).toString(), Phone.texts(screen).contains("Groceries"));
    }
}
