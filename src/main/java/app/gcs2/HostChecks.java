package app.gcs2;

public class HostChecks {

    /**
     * True when there is no file name to check (null or blank), so no extension rule can pass it.
     */
    public static boolean isRestricted(String fileName) {
        return fileName == null || fileName.trim().isEmpty();
    }
}
