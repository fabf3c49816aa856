// Stand-in for the container SDK: there is no log upload server here; it counts the uploads asked for.
package com.solmetro.gd.log;

public class GDLogManager {
    public static final GDLogManager INSTANCE = new GDLogManager();

    public static GDLogManager getInstance() {
        return INSTANCE;
    }

    public boolean openLogUploadUI() {
        return false;
    }

    public int uploads;

    public boolean startUpload() {
        uploads++;
        return true;
    }

    public void detailedLoggingFor(long millis) {
    }
}
