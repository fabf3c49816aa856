package com.garrobex.gd.notes;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the phone's job scheduler for work the app enqueues (JobIntentService.enqueueWork):
 * Robolectric records the jobs but runs none, so {@link #run()} hands each queued work item to a
 * new instance of the service its job names, as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queued) {
            queued.add(new Object[]{job, work});
        }
        return super.enqueue(job, work);
    }

    /** Runs the queued work, including work queued while running, on this thread. */
    public static void run() throws Exception {
        while (true) {
            Object[] next;
            synchronized (queued) {
                if (queued.isEmpty()) {
                    return;
                }
                next = queued.remove(0);
            }
            JobInfo job = (JobInfo) next[0];
            Intent work = ((JobWorkItem) next[1]).getIntent();
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            Method handle = findHandleWork(type);
            handle.setAccessible(true);
            handle.invoke(controller.get(), work);
            controller.destroy();
        }
    }

    private static Method findHandleWork(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + ".onHandleWork");
    }

    /** Forgets work left from an earlier test. */
    public static void clear() {
        synchronized (queued) {
            queued.clear();
        }
    }
}
