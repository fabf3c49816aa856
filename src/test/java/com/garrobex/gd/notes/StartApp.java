package com.garrobex.gd.notes;

import android.app.Activity;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.exchange.service.EwsTestRunner;

import b.a.notes.db.NotesContract;

import exchange.server.EwsStandInServer;

/**
 * The start command (see README): runs the app as a phone would, as a new user: the EULA screen
 * first (Accept is tapped), then the account setup against the stand-in Exchange server, then the
 * notes screen, where the first-run hint over it is tapped away; puts two notes in through the
 * ContentResolver, prints the texts on the notes screen and writes target/notes-screen.png.
 */
@RunWith(EwsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        EwsStandInServer server = EwsStandInServer.start();
        server.addMailbox("user@example.com", "right");
        Activity screen = Phone.startSignedIn(server, "user@example.com", "right");
        print(screen);
        if (screen.findViewById(R.id.launchpad_coachmark) != null) {
            Phone.tap(screen, R.id.launchpad_coachmark);
        }
        put(screen, "Groceries", "Milk, bread and apples");
        put(screen, "Team meeting", "Agenda: release plan");
        Phone.settle();
        print(screen);
        new File("target").mkdirs();
        Phone.screenshot(screen, "target/notes-screen.png");
        System.out.println("[screenshot target/notes-screen.png]");
        server.stop();
    }

    private static void put(Activity screen, String subject, String body) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", body);
        System.out.println("[insert " + screen.getContentResolver().insert(NotesContract.NOTES_URI, values) + "]");
    }

    private static void print(Activity screen) {
        System.out.println("== screen " + (screen == null ? "none" : screen.getClass().getName()));
        if (screen != null) {
            for (String text : Phone.texts(screen)) {
                System.out.println("   " + text);
            }
        }
    }
}
