// Stand-in for the container SDK: hands intents to other container apps; there are none here.
package com.solmetro.gd.icc;

import android.content.Intent;

public class GDServiceHelper {
    public static final GDServiceHelper INSTANCE = new GDServiceHelper();

    public static GDServiceHelper getInstance() {
        return INSTANCE;
    }

    public boolean canGDConsume(Intent intent) {
        return false;
    }

    public boolean GDConsume(Intent intent) throws GDServiceException {
        return false;
    }
}
