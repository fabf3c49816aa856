package com.garrobex.gd.notes;

import android.app.Activity;

import exchange.server.EwsStandInServer;

import org.junit.rules.ExternalResource;

/**
 * The user's mailbox, kim@example.com with the password "right", on a stand-in Exchange server that
 * runs for the time of one test; {@link #notesScreen()} starts the app as that new user.
 */
public final class Mailbox extends ExternalResource {

    public static final String ADDRESS = "kim@example.com";
    public static final String PASSWORD = "right";

    private EwsStandInServer server;

    @Override
    protected void before() throws Throwable {
        server = EwsStandInServer.start();
        server.addMailbox(ADDRESS, PASSWORD);
    }

    @Override
    protected void after() {
        Phone.shutDown();
        server.stop();
    }

    public EwsStandInServer server() {
        return server;
    }

    /** Starts the app as the mailbox's new user (EULA, account setup) and returns the notes screen. */
    public Activity notesScreen() {
        return Phone.startSignedIn(server, ADDRESS, PASSWORD);
    }
}
