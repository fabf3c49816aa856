/*
 * Bundles a DiagnosticsFragment, a Context and the DiagsApi for a collector task. DiagnosticsTask
 * reads the context and fragment fields.
 */
package app.diagnostics;

import android.content.Context;

import com.solmetro.diagnostics.DiagsApi;

public class DiagnosticsTaskCallback implements DiagsApi.CollectorCallback {

    public final DiagnosticsFragment fragment;
    public final Context context;
    public final DiagsApi api;

    public DiagnosticsTaskCallback(DiagnosticsFragment fragment, Context context, DiagsApi api) {
        this.fragment = fragment;
        this.context = context;
        this.api = api;
    }
}
