package app.ui;

import android.content.Context;

import app.gcs.transfer.EmailSender;

import com.solmetro.gd.icc.GDICCForegroundOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands a mail to the secure mail app over ICC.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    /**
     * An empty recipient leaves the recipient list empty. Returns false when no mail app takes
     * the request.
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
        return new EmailSender().sendEmail(params, null, GDICCForegroundOptions.PreferPeerInForeground);
    }
}
