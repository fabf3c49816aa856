/*
 * Tests the note's secure camera under Robolectric with native graphics on a 360x640 dp mdpi
 * screen, using a camera shadow whose pictures are a real JPEG of one flat colour. Tests open a
 * new note, pick the camera, and drive the camera screen through Phone with finger taps at real
 * screen positions. Screenshots check which controls are visible. The tests check how photos are
 * taken, accepted and discarded, the result handed back to the note, permission refusal, the
 * low-battery warning, and a photo placed in the rich text body. That last test runs the editor's
 * page in Chromium through PageWebView.
 */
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.camera.CameraController;
import b.a.notes.db.NotesContract;
import app.exchange.service.EwsTestRunner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

/** The secure camera: a note's attachment taken with the phone's camera. */
@RunWith(EwsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = SecureCameraTest.PhoneCamera.class)
public class SecureCameraTest {

    /** What the phone's camera sees: an evenly lit orange wall. */
    private static final int SCENE = Color.rgb(230, 120, 40);

    /** Robolectric's camera, except that a picture comes as a real JPEG of the scene (Robolectric's is empty). */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * The Camera the picture callback is handed, as on a device.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A 640x480 frame filled with SCENE and compressed as JPEG at quality 90. Only the
            // shutter and JPEG callbacks are called; raw is never called.
            Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            frame.eraseColor(SCENE);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, picture);
            shutter.onShutter();
            jpeg.onPictureTaken(picture.toByteArray(), camera);
        }
    }

    /**
     * Provides the signed-in notes screen used by Phone.newNote.
     */
    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Before
    public void setUp() throws Exception {
        AttachmentsTest.allowAttachmentsAndPhotos();
        // The phone has a back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as the back camera.
        ShadowCamera.addCameraInfo(0, back);
        // Declares that the device has a camera.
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
        // Robolectric's SurfaceView never reports a surface, so each registered callback is told
        // of a portrait 480x640 surface with format 0, letting the camera screen start its
        // preview.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(view.getHolder(), 0, 480, 640);
        }
        Phone.settle();
        return camera;
    }

    /** A finger's tap at this point of the screen. */
    private static void touch(Activity screen, int x, int y) {
        // Coordinates are window pixels; at mdpi they equal dp.
        Phone.touch(screen.getWindow().getDecorView(), x, y);
        Phone.settle();
    }

    /** Where the middle of the view is on the screen. */
    private static int[] middle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Integer division rounds down; a 72-pixel view at x 84 has its middle at 120.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** A tap on the middle of the view with this id, where a finger finds it on the screen. */
    private static void tap(Activity screen, int id) {
        int[] at = middle(screen.findViewById(id));
        touch(screen, at[0], at[1]);
    }

    /** Whether the screenshot shows the view: it has a size and its middle is not the camera screens' black. */
    private static boolean shows(Bitmap shot, Activity screen, int id) {
        View view = screen.findViewById(id);
        int[] at = middle(view);
        // A control counts as shown only if it has a size and the pixel at its middle is not
        // opaque black.
        return view.getWidth() > 0 && view.getHeight() > 0 && shot.getPixel(at[0], at[1]) != Color.BLACK;
    }

    /** Takes a photo with the open secure camera and accepts it with the preview's accept button. */
    private static void takeAndAccept(Activity camera) {
        tap(camera, R.id.camera_capture);
        tap(camera, R.id.photo_accept_button);
    }

    @Test
    public void photoTakenAndAcceptedIsAttached() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity details = newNoteChoosingCamera();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity camera = camera(intent);

        // The user taps the picture to focus there: the focus circle, a fifth of the screen wide, shows around the finger.
        touch(camera, 120, 200);
        View circle = camera.findViewById(R.id.focus_circle_view);
        assertEquals(72, circle.getWidth());
        assertEquals("120,200", middle(circle)[0] + "," + middle(circle)[1]);
        // The tap must also have requested autofocus on the opened camera.
        assertTrue(shadowOf(CameraController.INSTANCE.camera).hasRequestedAutoFocus());
        // Saved under target so the picture can be inspected after the run.
        Bitmap shot = Phone.screenshot(camera, "target/secure-camera.png");
        assertTrue(shows(shot, camera, R.id.focus_circle_view) && shows(shot, camera, R.id.camera_capture) && shows(shot, camera, R.id.close_camera_button));

        tap(camera, R.id.camera_capture);
        shot = Phone.screenshot(camera, "target/photo-preview.png");
        assertTrue(shows(shot, camera, R.id.photo_accept_button) && shows(shot, camera, R.id.photo_discard_button) && shows(shot, camera, R.id.close_preview_button));
        int[] middle = middle(camera.findViewById(R.id.photo_preview_image));
        int shown = shot.getPixel(middle[0], middle[1]);
        // The summed channel difference must stay under 24 to tolerate JPEG and scaling shifts.
        // For example, rgb(228, 121, 42) differs by 2+1+2 = 5.
        assertTrue(Integer.toHexString(shown), Math.abs(Color.red(shown) - Color.red(SCENE)) + Math.abs(Color.green(shown) - Color.green(SCENE))
                + Math.abs(Color.blue(shown) - Color.blue(SCENE)) < 24);
        tap(camera, R.id.photo_accept_button);
        // Accepting must finish the camera with RESULT_OK and a positive image width and height.
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent photo = shadowOf(camera).getResultIntent();
        assertTrue(photo.getIntExtra("IMAGE_WIDTH", 0) > 0 && photo.getIntExtra("IMAGE_HEIGHT", 0) > 0);

        // The taps' Phone.settle closed the finished camera and delivered its result to the note's
        // screen, which now lists exactly one attachment.
        ViewGroup rows = AttachmentsTest.attachmentList(details);
        assertEquals(1, rows.getChildCount());
        TextView name = rows.getChildAt(0).findViewById(R.id.attachment_name);
        // The attachment name is photo_ followed by digits and .jpg.
        assertTrue(name.getText().toString(), name.getText().toString().matches("photo_\\d+\\.jpg"));
    }

    @Test
    public void refusedCameraPermissionOffersTheSettings() {
        // No camera permission was granted here, so choosing the camera requests it.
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
        // The positive button opens this app's system settings screen for a result.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(details).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void lowBatteryWarningCancelledClosesTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity details = newNoteChoosingCamera();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity camera = camera(intent);

        // The camera screen reacts to the low-battery broadcast by starting a warning screen.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Phone.settle();
        Intent warning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Follows the warning screen; its dialog is then cancelled with the negative button.
        Activity dialogScreen = Phone.follow(warning);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        // Cancelling closes both the warning and the camera, and the camera reports
        // RESULT_CANCELED.
        assertTrue(dialogScreen.isFinishing());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    @Config(shadows = PageWebView.class)
    public void cameraImageIsInsertedInTheBodyAtTheCamerasSize() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The editor body is a WebView whose page PageWebView runs in Chromium.
        Activity details = Phone.newNote(mailbox.notesScreen());
        ((TextView) details.findViewById(R.id.note_detail_subject)).setText("Photo");
        WebView body = details.findViewById(R.id.rteditor);
        // Phone.touch also asserts that the body draws something, which here is the page's
        // screenshot.
        Phone.touch(details, body);
        // The user swipes the toolbar along to its camera button.
        View cam = details.findViewById(com.garrobex.librichtexteditor.R.id.action_camera);
        ((View) cam.getParent().getParent()).scrollTo(cam.getRight(), 0);
        // The toolbar was scrolled first so the camera button lies on screen where the finger
        // lands.
        tap(details, com.garrobex.librichtexteditor.R.id.action_camera);
        // The editor's camera screen opens the secure camera at once, and hands on what it takes.
        Activity camera = camera(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        takeAndAccept(camera);
        Intent photo = shadowOf(camera).getResultIntent();
        String size = photo.getIntExtra("IMAGE_WIDTH", 0) + "x" + photo.getIntExtra("IMAGE_HEIGHT", 0);
        // The photo shows whole in the page, at the camera's size, and is saved so.
        PageWebView page = Shadow.extract(body);
        // Checks the first img in the editor: it must be 320x240 and its right edge must not pass
        // the page's width.
        assertEquals("320x240 true", page.run("var img = GCSRT.editor.querySelector('img'); img.width + 'x' + img.height + ' '"
                + " + (img.getBoundingClientRect().right <= document.documentElement.clientWidth)"));
        // The width and height from the camera's result must match the image's size in the page.
        assertEquals("320x240", size);
        Phone.choose(details, "Save");
        Phone.settle();
        // Reads the saved note's body by subject; its first img must keep the width and height
        // attributes.
        try (Cursor note = details.getContentResolver().query(NotesContract.NOTES_URI, new String[] {"body"}, "subject = ?", new String[] {"Photo"}, null)) {
            note.moveToFirst();
            Element stored = Jsoup.parse(note.getString(0)).selectFirst("img");
            assertEquals("320x240", stored.attr("width") + "x" + stored.attr("height"));
        }
    }

    @Test
    public void discardedPhotoGoesBackToTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        newNoteChoosingCamera();
        Activity camera = camera(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(camera, R.id.camera_capture);
        tap(camera, R.id.photo_discard_button);
        // After a discard the preview is gone and the capture button is back, while the camera
        // stays open.
        assertTrue(camera.findViewById(R.id.photo_preview_image) == null && camera.findViewById(R.id.camera_capture) != null);
        assertTrue(!camera.isFinishing());
    }
}
