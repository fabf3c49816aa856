package app.libs.gcs;

import java.io.Serializable;

/**
 * Performance settings restored at start from the serialized "perfSettings" preference.
 */
public final class PerfSettings {

    public static final class Values implements Serializable {
        private static final long serialVersionUID = 1L;
    }

    public static volatile Values current = new Values();

    private PerfSettings() {
    }
}
