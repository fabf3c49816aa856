// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui;

public class GDIdentitySharedStoreHandler {
    public enum IMPORT_SHARING_RESULT {
        SUCCESS, FAILURE
    }
}
