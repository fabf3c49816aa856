/*
 * Runnable that deletes the "/_cleardata" path, resolved through the session's file factory,
 * recursively, logging the step first.
 */
package app.gcs2;

import app.cleanup.ResetManager;
import app.notes.list.AppHelpers;

public final class ClearDataTask implements Runnable {
    public final ResetManager session;

    @Override
    public final void run() {
        AppLog.logDebugMessage(this.session, "data-reset", "Removing clear data dir");
        AppHelpers.deleteRecursively(this.session.fileFabric.createFile("/_cleardata"));
    }

    public ClearDataTask(ResetManager val) {
        this.session = val;
    }
}
