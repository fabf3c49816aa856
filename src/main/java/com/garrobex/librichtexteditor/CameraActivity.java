/*
 * Opens a camera screen and passes the picture it takes to the editor as a local broadcast. On
 * first creation it reads the target image UUID from the launching intent and starts
 * SecureCameraActivity for a result. If a UUID comes back from saved state, the camera is not
 * started again. The result handler reads the picture's bytes through the located FileStorage and
 * sends them as an INSERT_IMAGE broadcast with the width, height and UUID, then always finishes.
 */
package com.garrobex.librichtexteditor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.gcs2.ServiceLocator;
import app.io.FileStorage;

import com.garrobex.securecamera.SecureCameraActivity;
import com.solmetro.utils.Application;
import com.solmetro.utils.unlock.LockableActivity;

import java.util.UUID;

public class CameraActivity extends LockableActivity
{
    /**
     * Names the image the picture is for; it is saved across recreation so a restored activity
     * does not launch the camera a second time.
     */
    public UUID imageUuid;

    @Override
    public void onPreCreate(Bundle savedInstanceState)
    {
        if (lockController != null)
        {
            lockController.applyNightMode(savedInstanceState);
        }

        if (savedInstanceState != null)
        {
            imageUuid = (UUID) savedInstanceState.getSerializable("com.garrobex.librichtexteditor.IMAGE_UUID");
        }

        // A null UUID here means nothing was saved, so the id is taken from the intent and the
        // camera is launched.
        if (imageUuid == null)
        {
            Intent intent = getIntent();
            imageUuid = (UUID) intent.getSerializableExtra("com.garrobex.librichtexteditor.IMAGE_UUID");

            intent = new Intent(this, SecureCameraActivity.class);

            // With no activity to handle the intent, no request is made and no result arrives.
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                Intent imageIntent = new Intent();
                imageIntent.setAction("com.garrobex.librichtexteditor.INSERT_IMAGE");
                imageIntent.putExtra("com.garrobex.librichtexteditor.IMAGE_DATA", ServiceLocator.get(FileStorage.class).readBytes((Uri) data.getParcelableExtra("IMAGE_DATA")));
                // Width and height default to 0 if the camera result leaves them out.
                imageIntent.putExtra("com.garrobex.librichtexteditor.IMAGE_WIDTH", data.getIntExtra("IMAGE_WIDTH", 0));
                imageIntent.putExtra("com.garrobex.librichtexteditor.IMAGE_HEIGHT", data.getIntExtra("IMAGE_HEIGHT", 0));
                imageIntent.putExtra("com.garrobex.librichtexteditor.IMAGE_UUID", imageUuid);
                LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(imageIntent);
            }
        }

        // Runs for every result, including cancellation, so the activity ends after a single
        // capture attempt.
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Uses the same key as the intent extra, so onPreCreate reads it back directly.
        outState.putSerializable("com.garrobex.librichtexteditor.IMAGE_UUID", imageUuid);
        super.onSaveInstanceState(outState);
    }
}
