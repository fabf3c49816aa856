/*
 * Stops the application in a fixed order: wait about a second, ask two services, named by class,
 * to stop, finish and remove every task of this app, wait another second, then end the process
 * with System.exit(0). Both waits block the calling thread. The Shutdown object is used only as
 * the first argument of the log calls.
 */
package app.gcs2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.solmetro.utils.Application;
import com.solmetro.utils.Shutdown;

public final class ServiceShutdown implements Runnable
{
    public final Shutdown shutdown;

    public ServiceShutdown(Shutdown shutdown)
    {
        this.shutdown = shutdown;
    }

    @Override
    public void run()
    {
        final Context context = Application.secureContext;

        // Short delay before stopping the services.
        try {
            // An interrupt only cuts the wait short; shutdown goes on.
            Thread.sleep(1000);
        } catch (final InterruptedException ex) {
        }

        /* Stop the ICC Service and then the GD Service.
         */
        AppLog.logWarningMessage(shutdown, "libgcs", "Stopping IccManagerService");

        final Intent intent1 = new Intent();
        intent1.setClassName(context, "com.solmetro.gt.ndkproxy.icc.IccManagerService");
        // stopService returns false when no matching service was running; that is only logged and
        // the next step still runs.
        if (!context.stopService(intent1))
        {
            AppLog.logVerboseMessage(shutdown, "libgcs", "IccManagerService did not stop");
        }

        AppLog.logWarningMessage(shutdown, "libgcs", "Stopping GDService");

        final Intent intent2 = new Intent();
        intent2.setClassName(context, "com.solmetro.gd.service.GDService");
        if (!context.stopService(intent2))
        {
            AppLog.logVerboseMessage(shutdown, "libgcs", "GDService did not stop");
        }

        // Finish and remove all of this application's tasks.
        final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the system service is unavailable, task removal is skipped.
        if (activityManager != null)
        {
            for (ActivityManager.AppTask appTask : activityManager.getAppTasks())
            {
                appTask.finishAndRemoveTask();
            }
        }

        AppLog.logWarningMessage(shutdown, "libgcs", "Exiting in 1 s.");
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException ex)
        {
        }

        // Ends the process with status 0, so no code after this point runs.
        System.exit(0);
    }
}
