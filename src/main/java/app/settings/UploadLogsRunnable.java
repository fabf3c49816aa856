package app.settings;

import com.solmetro.gd.log.GDLogManager;

/**
 * Opens the GD log upload UI and starts the upload.
 *
 */
public final class UploadLogsRunnable
        implements Runnable
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final UploadLogsRunnable INSTANCE = new UploadLogsRunnable();

    @Override
    public final void run() {
        GDLogManager instance = GDLogManager.getInstance();
        instance.openLogUploadUI();
        instance.startUpload();
    }

}
