package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import app.artifex.ActivityHolder;
import app.gcs.transfer.EmailSender;

import com.garrobex.adal.AccountAdalSetupActivity;
import com.garrobex.ui.account.AccountSettingsActivity;

import com.solmetro.gd.icc.GDICCForegroundOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands a mail to the secure mail app over ICC; opens the account setup screen.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    /**
     * An empty recipient leaves the recipient list empty. Returns false when no mail app takes
     * the request; an error reply shows the gateway-missing notice on the calling activity.
     */
    public static boolean sendEmail(Context context, String to, String subject, String body) {
        ArrayList<String> recipients = new ArrayList<>();
        if (to != null && !to.isEmpty()) {
            recipients.add(to);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("to", recipients);
        params.put("subject", subject);
        params.put("body", body);
        EmailSender sender = new EmailSender();
        if (context instanceof AppCompatActivity) {
            sender.callback = new ActivityHolder((AppCompatActivity) context);
        }
        return sender.sendEmail(params, null, GDICCForegroundOptions.PreferPeerInForeground);
    }

    /**
     * Opens the account setup screen (the sign-in screen with modern authentication); on initial setup the
     * user cannot back out of it.
     */
    public static void startSignIn(Context context, boolean initialSetup) {
        // With modern authentication the setup is the sign-in screen.
        boolean modern = com.solmetro.utils.Application.isModernAuthEnabled();
        Intent intent = new Intent(context, modern ? AccountAdalSetupActivity.class : AccountSettingsActivity.class);
        if (modern) {
            intent.putExtra("AccountSetupMode", AccountSettingsActivity.SetupMode.Adal);
        }
        String username = com.solmetro.utils.Application.getUpn();
        intent.putExtra("AccountSetupDefaultUsername", username != null ? username : com.solmetro.utils.Application.getConfigUserId());
        intent.putExtra("AccountSetupInitialSetup", initialSetup);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
