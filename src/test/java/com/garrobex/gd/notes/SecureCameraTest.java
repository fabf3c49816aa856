package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.exchange.service.EwsTestRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** The secure camera: a note's attachment taken with the phone's camera. */
@RunWith(EwsTestRunner.class)
public class SecureCameraTest {

    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Before
    public void setUp() throws Exception {
        AttachmentsTest.allowAttachmentsAndPhotos();
        // The phone has a back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** Opens a new note and picks the camera as the attachment's source; returns the note's screen. */
    private Activity newNoteChoosingCamera() {
        return AttachmentsTest.newNoteChoosingSource(mailbox, 1);
    }

    /** Opens the secure camera the intent names, with the camera's surface ready. */
    private static Activity camera(Intent intent) {
        Activity camera = Phone.follow(intent);
        SurfaceView view = camera.findViewById(R.id.camera_view);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(view.getHolder(), 0, 480, 640);
        }
        Phone.settle();
        return camera;
    }

    /** Takes a photo with the open secure camera and accepts it. */
    private static void takeAndAccept(Activity camera) {
        camera.findViewById(R.id.camera_capture).performClick();
        Phone.settle();
        camera.findViewById(R.id.photo_accept_button).performClick();
        Phone.settle();
    }

    @Test
    public void photoTakenAndAcceptedIsAttached() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity details = newNoteChoosingCamera();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity camera = camera(intent);

        takeAndAccept(camera);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent photo = shadowOf(camera).getResultIntent();
        assertTrue(photo.getIntExtra("IMAGE_WIDTH", 0) > 0 && photo.getIntExtra("IMAGE_HEIGHT", 0) > 0);

        shadowOf(details).receiveResult(intent, Activity.RESULT_OK, photo);
        Phone.settle();
        ViewGroup rows = AttachmentsTest.attachmentList(details);
        assertEquals(1, rows.getChildCount());
        TextView name = rows.getChildAt(0).findViewById(R.id.attachment_name);
        assertTrue(name.getText().toString(), name.getText().toString().matches("photo_\\d+\\.jpg"));
    }

    @Test
    public void refusedCameraPermissionOffersTheSettings() {
        Activity details = newNoteChoosingCamera();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // The phone's user refuses.
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        Phone.settle();
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(details).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void lowBatteryWarningCancelledClosesTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity details = newNoteChoosingCamera();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity camera = camera(intent);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Phone.settle();
        Intent warning = shadowOf(camera).getNextStartedActivityForResult().intent;
        Activity dialogScreen = Phone.follow(warning);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        assertTrue(dialogScreen.isFinishing());

        shadowOf(camera).receiveResult(warning, shadowOf(dialogScreen).getResultCode(), null);
        Phone.settle();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void cameraImageIsInsertedInTheBody() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity details = Phone.newNote(mailbox.notesScreen());
        WebView body = details.findViewById(R.id.rteditor);
        // The body's page has loaded.
        shadowOf(body).getWebViewClient().onPageFinished(body, shadowOf(body).getLastLoadedUrl());
        Phone.settle();

        details.findViewById(com.garrobex.librichtexteditor.R.id.action_camera).performClick();
        Phone.settle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity opener = Robolectric.buildActivity(com.garrobex.librichtexteditor.CameraActivity.class, open).setup().get();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity camera = camera(intent);
        takeAndAccept(camera);

        shadowOf(opener).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Phone.settle();
        assertTrue(opener.isFinishing());
        String script = shadowOf(body).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("javascript:GCSRT.insertImage('data:image/jpeg;base64,"));
    }

    @Test
    public void discardedPhotoGoesBackToTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        newNoteChoosingCamera();
        Activity camera = camera(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        camera.findViewById(R.id.camera_capture).performClick();
        Phone.settle();
        camera.findViewById(R.id.photo_discard_button).performClick();
        Phone.settle();
        assertTrue(camera.findViewById(R.id.photo_preview_image) == null && camera.findViewById(R.id.camera_capture) != null);
        assertTrue(!camera.isFinishing());
    }
}
