package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.exchange.service.EwsTestRunner;

import b.a.notes.db.NotesContract;

import exchange.server.EwsStandInServer;

@RunWith(EwsTestRunner.class)
public class NotesScreenTest {

    private EwsStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = EwsStandInServer.start();
        server.addMailbox("kim@example.com", "right");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity startAsNewUser() {
        return Phone.startSignedIn(server, "kim@example.com", "kim", "right");
    }

    @Test
    public void appStartsToNotesScreen() {
        Activity screen = startAsNewUser();
        assertEquals("com.garrobex.gd.notes.ui.content.NotesMainActivity", screen.getClass().getName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void noteInsertedThroughResolverShowsInList() {
        Activity screen = startAsNewUser();
        ContentValues values = new ContentValues();
        values.put("subject", "Groceries");
        values.put("body", "Milk");
        screen.getContentResolver().insert(NotesContract.NOTES_URI, values);
        Phone.settle();
        assertTrue(Phone.texts(screen).toString(), Phone.texts(screen).contains("Groceries"));
    }
}
