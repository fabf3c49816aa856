package app.batch;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects items and hands them on in one dispatch once delayMillis pass with no new item; callers
 * add to pending and re-post dispatchRunnable on handler.
 */
public abstract class BatchBuffer<T> {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long delayMillis = 500;
    public final List<T> pending = Collections.synchronizedList(new ArrayList<T>());
    public final Runnable dispatchRunnable = new Runnable() {
        @Override
        public void run() {
            List<T> items;
            synchronized (pending) {
                items = new ArrayList<>(pending);
                pending.clear();
            }
            if (!items.isEmpty()) {
                dispatch(items);
            }
        }
    };

    public abstract void dispatch(List<T> items);
}
