/*
 * Keeps preferences in a JsonPreferences delegate and mirrors them to the file at path. The
 * constructor loads the whole file once; reads pass straight to the delegate, and each successful
 * write schedules a save 300 ms later on a single background thread. A write inside that window
 * cancels the pending save and schedules a new one, so a burst of writes usually ends in one save
 * of the latest state. Each save serializes the entire delegate and writes it to the file.
 */
package app.storage;

import launcher.util.LauncherLog;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class PersistentPreferences implements Preferences {
    /**
     * Runs doWrite on the caller's thread and, only on success, replaces the pending save with a
     * new one; a failed write leaves any earlier pending save as it was.
     */
    public abstract class WriteTask implements Callable {

        public Boolean execute() {
            boolean ret = doWrite();
            if (ret) {
                if (null != pendingSave.get()) {
                    pendingSave.get().cancel(false);
                }
                // The delay restarts from each successful write; cancel(false) does not interrupt
                // a save already running.
                pendingSave.set(executor.schedule(persistTask, 300, TimeUnit.MILLISECONDS));
            }
            return ret;
        }

        public abstract boolean doWrite();

        @Override
        public Object call() {
            return execute();
        }
    }

    public final Preferences delegate;
    /**
     * One thread, so saves never overlap each other.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * One shared task; each save reads the delegate when it runs, not when it was scheduled.
     */
    public final PersistTask persistTask = new PersistTask();
    /**
     * The latest scheduled save, kept so the next write can cancel it.
     */
    public final AtomicReference<ScheduledFuture> pendingSave = new AtomicReference<>();

    public final String path;

    public final class PersistTask implements Runnable {

        @Override
        public void run() {
            try {
                String fileName = path;
                // toJsonString holds the delegate's lock, so the snapshot never includes a
                // half-applied write.
                byte[] data = delegate.toJsonString().getBytes();
                File file = new File(fileName);
                try {
                    // With append false, each save writes the whole document afresh.
                    FileOutputStream fos = new FileOutputStream(file, false);
                    try {
                        fos.write(data);
                    } finally {
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    LauncherLog.logErrorWithThrowable(PersistentPreferences.class, "LAUNCHER_LIB", "Failed to persist data.", e);
                }
            } catch (IOException e) {
                LauncherLog.logErrorWithThrowable(PersistentPreferences.class, "LAUNCHER_LIB", "Failed to persist data.", e);
            }
        }
    }

    /**
     * Reads the file fully through a 4096-char buffer; any IOException, a missing file included,
     * leaves data null so the delegate starts empty.
     */
    public PersistentPreferences(String path) throws IOException {
        String data = null;


        File file = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                InputStreamReader is = new InputStreamReader(fis);
                StringWriter sw = new StringWriter();
                char[] buffer = new char[4096];
                int read;
                while (-1 != (read = is.read(buffer))) {
                    sw.write(buffer, 0, read);
                }
                data = sw.toString();
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            // New file will be created on first save.
        }

        delegate = new JsonPreferences(data);
        this.path = path;
    }


    /**
     * Same debounced save as WriteTask.execute, written inline.
     */
    @Override
    public synchronized boolean putNull(String key) {
        Boolean ret = delegate.putNull(key);
        if (ret) {
            if (null != pendingSave.get()) {
                pendingSave.get().cancel(false);
            }
            pendingSave.set(executor.schedule(persistTask, 300, TimeUnit.MILLISECONDS));
        }
        return ret;
    }

    /**
     * Reads skip this object's lock and rely on the delegate's own lock.
     */
    @Override
    public HashSet<Integer> getIntegerSet(String key) {
        return delegate.getIntegerSet(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return delegate.getBoolean(key, defaultValue);
    }

    @Override
    public String toJsonString() {
        return delegate.toJsonString();
    }

    @Override
    public synchronized <V extends Serializable> boolean putMap(String collectionKey, Map<String, V> map) {
        // The local class captures collectionKey and map; execute runs it at once on this thread,
        // and only the file save is deferred.
        class SetMapTask extends WriteTask {
            public boolean doWrite() {
                return delegate.putMap(collectionKey, map);
            }

            SetMapTask() {
            }
        }

        return new SetMapTask().execute();
    }

    @Override
    public synchronized boolean putList(String collectionKey, Collection objects) {
        class SetCollectionTask extends WriteTask {
            public boolean doWrite() {
                return delegate.putList(collectionKey, objects);
            }

            SetCollectionTask() {
            }
        }

        return new SetCollectionTask().execute();
    }

    @Override
    public <V extends Serializable> HashMap<String, V> getMap(String key, Class<V> valueTypeClass) {
        return delegate.getMap(key, valueTypeClass);
    }


    @Override
    public int getInt(String key, int defaultValue) {
        return delegate.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return delegate.getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return delegate.getFloat(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return delegate.getString(key, defaultValue);
    }

    /**
     * Runs without this object's lock, unlike the other puts; the delegate's lock still orders the
     * write itself.
     */
    @Override
    public <T extends Serializable> boolean putSerializable(final String key, final T value) {
        class SetSerializableTask extends WriteTask {

            @Override
            public boolean doWrite() {
                return delegate.putSerializable(key, value);
            }
        }
        return new SetSerializableTask().execute();
    }

    @Override
    public JSONObject getJsonObject(String key) {
        return delegate.getJsonObject(key);
    }

    @Override
    public synchronized boolean putJsonObject(String key, JSONObject value) {
        // value is stored by reference, so later changes to it appear in the next save.
        class SetJsonTask extends WriteTask {

            public boolean doWrite() {
                return delegate.putJsonObject(key, value);
            }

            SetJsonTask() {
            }
        }
        return new SetJsonTask().execute();
    }
}
