package com.garrobex.ui.about;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrobex.tasksnotes.ui.R;

import lib.menu.MenuHelper;

/**
 * The EULA screen EulaUnlockDelegate opens until the EULA is accepted. Accept records it and starts
 * the app's launch activity again; decline leaves the app.
 */
public class AcceptEulaActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_eula_activity);
        findViewById(R.id.eula_accept).setOnClickListener(v -> {
            MenuHelper.setEulaAccepted(true);
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
        });
        findViewById(R.id.eula_decline).setOnClickListener(v -> finishAffinity());
    }
}
