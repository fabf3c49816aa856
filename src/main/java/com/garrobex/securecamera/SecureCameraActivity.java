/*
 * Runs a full-screen photo capture flow. TakePhotoFragment takes a picture, then onPictureTaken2
 * reads its size, saves the bytes through FileStorage and swaps in a PreviewPhotoFragment tagged
 * "preview". The preview's accept callback returns the Uri, width and height to the caller, and
 * its discard callback deletes the file and shows the camera again. imageUri, imageWidth and
 * imageHeight are the shared state and survive recreation through onSaveInstanceState. A low
 * battery at start launches CameraWarningActivity with request code 0, and a missing camera
 * permission is requested with code 1; cancelling either one finishes the activity through
 * finishWithoutSavingPhoto.
 */
package com.garrobex.securecamera;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.lifecycle.NightModeCallback;
import app.camera.BitmapDecoder;
import app.camera.CameraController;
import app.camera.CameraWarningReceiver;
import app.camera.PreviewPhotoFragment;
import app.camera.TakePhotoFragment;
import app.io.FileStorage;

import com.solmetro.utils.R;
import com.solmetro.utils.unlock.LockableActivity;

public class SecureCameraActivity extends LockableActivity implements
        CameraController.PhotoCallback, PreviewPhotoFragment.Callback, TakePhotoFragment.TakePhotoCallback {

    public static final int INITIAL_VALUE = 0;

    public BroadcastReceiver batteryReceiver;
    public int buttonBarHeight = INITIAL_VALUE;
    public int imageWidth = INITIAL_VALUE;
    public int imageHeight = INITIAL_VALUE;
    public Uri imageUri;
    public FragmentManager fragmentManager;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        NightModeCallback nightModeCallback = this.lockController;
        if (nightModeCallback != null)
            nightModeCallback.applyNightMode(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.single_fragment_activity);
        fragmentManager = getSupportFragmentManager();


        // Check for a low battery
        Intent batteryStatus = getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The battery is checked only on a fresh start, so recreation does not show the warning
        // again.
        if (savedInstanceState == null && batteryStatus != null) {
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            // EXTRA_PLUGGED of 0 means the device is on battery; a missing extra (-1) or any
            // charger source skips the warning.
            if (plugged == 0) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                if (level != -1 && scale != -1) {
                    // Example: level 12 on scale 100 gives 12, so the warning is shown; level 40
                    // on scale 255 gives 4000 / 255 = 15 after integer division, which also
                    // triggers it.
                    int batteryPct = level * 100 / scale;

                    if (batteryPct <= 15)
                        startActivityForResult(
                                new Intent(this, CameraWarningActivity.class), 0);
                }
            }
        }
        // On a fresh start the camera fragment is added. After recreation the fragment manager
        // restores the fragments itself, so only the saved photo Uri and size are read back.
        if (savedInstanceState == null) {
            showCameraFragment();
        } else {
            // The key "data" matches onSaveInstanceState; it is absent when no photo was taken,
            // which leaves imageUri null.
            imageUri = savedInstanceState.getParcelable("data");
            imageWidth = savedInstanceState.getInt("image_width", INITIAL_VALUE);
            imageHeight = savedInstanceState.getInt("image_height", INITIAL_VALUE);
        }


        final int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA
        );
        // Request code 1 is matched in onRequestPermissionsResult; by this point the camera
        // fragment has already been added on a fresh start.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    1
            );
        }
    }

    /**
     * This is the common exit for close, the action button, a denied permission and the battery
     * warning's cancel. It deletes whatever imageUri refers to, which is still null if no photo
     * has been taken, and returns RESULT_CANCELED.
     */
    private void finishWithoutSavingPhoto() {
        AppLog.logError(SecureCameraActivity.class, "finishActivityWithoutSavingPhoto");
        ServiceLocator.get(FileStorage.class).delete(imageUri);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showCameraFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, new TakePhotoFragment(), null);
        transaction.commit();
    }

    @Override
    public void onAccept() {
        AppLog.logError(SecureCameraActivity.class, "onPhotoAccepted");
        // The extras are added to the launching Intent itself, and that Intent is returned as the
        // result data.
        Intent data = getIntent();
        data.putExtra("IMAGE_DATA", imageUri);
        data.putExtra("IMAGE_WIDTH", imageWidth);
        data.putExtra("IMAGE_HEIGHT", imageHeight);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onActionClick() {
        finishWithoutSavingPhoto();
    }

    @Override
    public void onDiscard() {
        // Clearing imageUri keeps a later onSaveInstanceState from storing the deleted file's Uri;
        // width and height keep their old values until the next photo.
        ServiceLocator.get(FileStorage.class).delete(imageUri);
        imageUri = null;
        showCameraFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delegate gets every result first. Only request code 0, the battery warning, with
        // RESULT_FIRST_USER ends the camera; RESULT_OK leaves it running.
        delegate.handleActivityResult(requestCode, resultCode, data, this);
        if (requestCode == 0 && resultCode == Activity.RESULT_FIRST_USER) {
            finishWithoutSavingPhoto();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the preview discards the photo and returns to the camera instead of leaving
        // the activity.
        if (fragmentManager.findFragmentByTag("preview") != null) {
            onDiscard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, an empty result array (as when the request is interrupted) or any request code
        // other than 1 finishes the activity.
        boolean allGranted = requestCode == 1
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!allGranted) {
            finishWithoutSavingPhoto();
        }
    }

    @Override
    public void onPictureTaken2(byte[] data) {
        AppLog.logError(SecureCameraActivity.class, "onPictureTaken");

        // The bitmap is decoded only to learn the pixel size; the raw bytes are what gets saved.
        Bitmap bitmap = BitmapDecoder.decodeBitmap(data);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        FileStorage fileStorage = ServiceLocator.get(FileStorage.class);
        // The name uses the current time in milliseconds, so photos taken in different
        // milliseconds get distinct file names.
        imageUri = fileStorage.saveAttachment(
                data,
                String.format("photo_%s.jpg", System.currentTimeMillis())
        );

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        PreviewPhotoFragment fragment = new PreviewPhotoFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("button_bar_height", buttonBarHeight);
        arguments.putParcelable("data", imageUri);
        fragment.setArguments(arguments);
        // onBackPressed looks for the tag "preview" to tell the preview apart from the camera.
        transaction.replace(R.id.container, fragment, "preview");
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (imageUri != null) {
            outState.putParcelable("data", imageUri);
        }
        outState.putInt("image_width", imageWidth);
        outState.putInt("image_height", imageHeight);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created on each start and paired with unregisterReceiver in onStop, so
        // ACTION_BATTERY_LOW is only received between those two calls.
        batteryReceiver = new CameraWarningReceiver(this);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
    }

    @Override
    public void onStop() {
        unregisterReceiver(batteryReceiver);
        super.onStop();
    }

    @Override
    public void setButtonBarHeight(int height) {
        // Kept and passed to the next preview fragment.
        buttonBarHeight = height;
    }

    @Override
    public void onClose() {
        finishWithoutSavingPhoto();
    }
}
