// Stand-in for the container SDK: there is no log upload server here.
package com.solmetro.gd.log;

public class GDLogManager {
    public static final GDLogManager INSTANCE = new GDLogManager();

    public static GDLogManager getInstance() {
        return INSTANCE;
    }

    public boolean openLogUploadUI() {
        return false;
    }

    public boolean startUpload() {
        return false;
    }

    public void detailedLoggingFor(long millis) {
    }
}
