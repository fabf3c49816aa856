package app.settings.about;

import android.app.Dialog;
import android.os.Bundle;

import com.solmetro.utils.R;

import e.b.a.g_2;

/**
 * DialogFragment shown when the feedback email cannot be sent.
 *
 */
public final class GatewayMissingDialogFragment
        extends e.k.a.b_2
{
    /**
     * The content comes only from string resources, so the dialog needs no arguments to be
     * rebuilt.
     */
    @Override
    public Dialog R0(Bundle savedInstanceState) {
        e.u.a.m(o());
        g_2.a builder = new g_2.a(D0());
        builder.g(R.string.tasksnotesui_send_email);
        builder.b(R.string.tasksnotesui_feedback_gw_not_installed);
        // No listener is passed for the OK button, so it carries no action of its own.
        builder.d(android.R.string.ok, null);
        g_2 dialog = builder.a();
        return dialog;
    }

    @Override
    public void b0() {
        super.b0();
    }
}
