package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.exchange.service.EwsTestRunner;

import com.solmetro.gd.GDAndroid;

import exchange.server.EwsStandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Attachments of a note: added from a file the picker returns, listed, opened, deleted. */
@RunWith(EwsTestRunner.class)
public class AttachmentsTest {

    private EwsStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = EwsStandInServer.start();
        server.addMailbox("kim@example.com", "right");
        // The administrator allows attachments and photo access.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("allowReceiveAttachments", true)
                .put("photoAccess", "cameraAndPhotoAccess");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fileIsAttachedListedOpenedAndDeleted() throws Exception {
        Activity screen = Phone.startSignedIn(server, "kim@example.com", "kim", "right");
        shadowOf(screen).clickMenuItem(R.id.commonui_add_menu_button);
        Phone.settle();
        Activity details = Phone.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(details).clickMenuItem(R.id.add_attachment);
        Phone.settle();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(source).clickOnItem(0);
        Phone.settle();
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File file = new File(details.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The phone's file picker answers with the file.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Phone.settle();
        details.findViewById(R.id.attachment_group_header).performClick();
        Phone.settle();
        // A picked image is kept as a photo of its own.
        ViewGroup rows = details.findViewById(R.id.attachment_bar_list);
        assertEquals(1, rows.getChildCount());
        TextView name = rows.getChildAt(0).findViewById(R.id.attachment_name);
        assertTrue(name.getText().toString(), name.getText().toString().matches("photo_\\d+\\.jpg"));

        rows.getChildAt(0).performClick();
        Phone.settle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.viewer.ImageViewerActivity", open.getComponent().getClassName());
        Activity viewer = Phone.follow(open);
        assertTrue(viewer != null && !viewer.isFinishing());

        rows.getChildAt(0).findViewById(R.id.attachment_overflow).performClick();
        Phone.settle();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0);
        Phone.settle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals(0, rows.getChildCount());
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
