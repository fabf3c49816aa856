/*
 * Shows a modal low-battery warning dialog and ends with a result for the activity that launched
 * it: OK returns RESULT_OK, while Cancel or dismissing the dialog returns RESULT_FIRST_USER. The
 * dialog is built and shown in onPreCreate and kept in a field so onDestroy can dismiss it.
 */
package com.garrobex.securecamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.lifecycle.NightModeCallback;

import com.solmetro.utils.R;
import com.solmetro.utils.unlock.LockableActivity;

public class CameraWarningActivity extends LockableActivity {

    public Dialog dialog = null;

    @Override
    public void onPreCreate(Bundle savedInstanceState) {

        // Night mode is applied only when a lock controller exists, and before the dialog is
        // created.
        NightModeCallback nightModeCallback = this.lockController;
        if (nightModeCallback != null) {
            nightModeCallback.applyNightMode(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.low_battery_warning_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        });
        // Back or a tap outside cancels the dialog without a button, and that is reported the same
        // way as Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        });
        dialog = builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the shown dialog from outliving the activity's window.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }
}
