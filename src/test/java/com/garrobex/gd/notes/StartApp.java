package com.garrobex.gd.notes;

import android.app.Activity;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import b.a.notes.db.NotesContract;

/**
 * The start command (see README): runs the app as a phone would, as a new user: the EULA screen
 * first (Accept is tapped), then the notes screen; puts two notes in through the ContentResolver,
 * prints the texts on each screen and writes target/notes-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Phone.start();
        print(screen);
        if (screen != null && screen.findViewById(R.id.eula_accept) != null) {
            screen = Phone.tap(screen, R.id.eula_accept);
            print(screen);
        }
        put(screen, "Groceries", "Milk, bread and apples");
        put(screen, "Team meeting", "Agenda: release plan");
        Phone.settle();
        print(screen);
        new File("target").mkdirs();
        Phone.screenshot(screen, "target/notes-screen.png");
        System.out.println("[screenshot target/notes-screen.png]");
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
