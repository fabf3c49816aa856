/*
 * UI update event of type UI_UPDATE_CERT_SHARING_UI that carries an identity-sharing import result
 * for the receiver to read.
 */
package com.solmetro.gd.ndkproxy.ui.event;

import com.solmetro.gd.ndkproxy.ui.GDIdentitySharedStoreHandler;

public class BBDCertSharingUpdateEvent extends BBDUIUpdateEvent {

    private GDIdentitySharedStoreHandler.IMPORT_SHARING_RESULT resultState;

    public BBDCertSharingUpdateEvent(GDIdentitySharedStoreHandler.IMPORT_SHARING_RESULT resultState) {
        super(UIEventType.UI_UPDATE_CERT_SHARING_UI);
        this.resultState = resultState;

    }
    public GDIdentitySharedStoreHandler.IMPORT_SHARING_RESULT getResultState() {
        return resultState;
    }

    @Override
    public String toString() {
        // Prints only the result, for example [state=null] when built with null.
        return "[state=" + resultState + "]";
    }
}
