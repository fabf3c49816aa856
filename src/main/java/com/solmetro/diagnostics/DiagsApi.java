package com.solmetro.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.solmetro.utils.os.AsyncTask;

import java.util.List;
import java.util.Map;

/**
 * Runs the diagnostic collectors, each in a number of steps, and formats their data into the
 * report template.
 */
public interface DiagsApi {

    String runCollectorWithArgs(String template, Map<String, Object> answers, String[] reportedSections);

    String runCollector(String template, Map<String, Object> answers);

    CollectorTask createTask(CollectorCallback callback);

    List<Collector> getCollectors();

    void setCollectors(List<Collector> collectors);

    /**
     * The number of steps of all collectors together.
     */
    int getCollectorCount();

    CollectorRange getCollectorRange(String name);

    String getDescription(Context ctx);

    /**
     * Receives the progress and the result of a CollectorTask.
     */
    interface CollectorCallback {
    }

    /**
     * Runs every collector step by step off the main thread.
     */
    abstract class CollectorTask extends AsyncTask<Void, Collector, Object> {
    }

    /**
     * Counts of one collector's steps: maxValue passed, minValue failed.
     */
    class CollectorRange {
        public int minValue;
        public int maxValue;
    }

    /**
     * What a collector is: its name, the string ids of its title (category) and description
     * (order), its step count (timeout) and the report sections it fills (tags).
     */
    class CollectorInfo implements Parcelable {
        public final String name;
        public final String title;
        public final int category;
        public final int order;
        public final int timeout;
        public final String[] tags;

        public CollectorInfo(String name, int category, int order, int timeout, String[] tags) {
            this.name = name;
            this.title = name;
            this.category = category;
            this.order = order;
            this.timeout = timeout;
            this.tags = tags;
        }

        public static final Creator<CollectorInfo> CREATOR = new Creator<CollectorInfo>() {
            @Override
            public CollectorInfo createFromParcel(Parcel in) {
                return new CollectorInfo(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.createStringArray());
            }

            @Override
            public CollectorInfo[] newArray(int size) {
                return new CollectorInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(category);
            dest.writeInt(order);
            dest.writeInt(timeout);
            dest.writeStringArray(tags);
        }
    }

    /**
     * One diagnostic: execute runs step number i of getInfo().timeout steps and adds to the report
     * data. postResult is called before the first step, prepare after the last.
     */
    abstract class Collector {

        public enum State {
            IDLE, PENDING, RUNNING, IN_PROGRESS, COMPLETED
        }

        /**
         * Declared from best to worst.
         */
        public enum Outcome {
            Passed, Impaired, Failed
        }

        public final Context context;
        public volatile State status = State.IDLE;

        public Collector(Context context) {
            this.context = context;
        }

        public abstract CollectorInfo getInfo();

        public abstract String getTitle(int step);

        public abstract Outcome execute(int step, Map<String, Object> data, long deadline);

        public void postResult(Map<String, Object> data, Handler handler) {
        }

        public void prepare(Map<String, Object> data) {
        }

        /**
         * The worse of the two.
         */
        public Outcome combine(Outcome first, Outcome second) {
            return first.compareTo(second) >= 0 ? first : second;
        }
    }
}
