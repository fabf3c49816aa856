/*
 * Tracks four entitlement flags, all false until checked. requestEntitlements asks the GD library
 * for each entitlement's versions and records which name each request id belongs to. The
 * asynchronous callback looks that name up, stores whether any version was granted, and notifies
 * the weakly held listeners only when the flag actually changes. The public methods are
 * synchronized on the instance, so the maps are not touched concurrently through them.
 */
package policy;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDEntitlementVersionsRequestCallback;
import com.solmetro.gd.GDVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntitlementManager implements GDEntitlementVersionsRequestCallback {
    public List<WeakReference<EntitlementListener>> listeners = new ArrayList();
    public Map<String, Boolean> entitlements = new HashMap<String, Boolean>() {{
        this.put("com.garrobex.feature.appstore", false);
        this.put("com.garrobex.feature.validatebemscertificate", false);
        this.put("com.garrobex.protect", false);
        this.put("com.garrobex.protect.enterprise", false);
    }};
    /**
     * Pending requests by id; an entry is removed once answered, so a repeated or unknown id is
     * ignored.
     */
    public Map<Integer, String> versionsByRequest = new HashMap();

    @Override
    public synchronized void onReceivedEntitlementVersions(int requestId, int statusCode, List<GDVersion> versions) {
        String entitlement = versionsByRequest.get(requestId);
        if(entitlement != null) {
            versionsByRequest.remove(requestId);
            // Granted only when the status is zero and at least one version came back.
            boolean found = statusCode == 0 && !versions.isEmpty();
            // put returns the previous flag, so listeners hear only of real changes: false to true
            // notifies them, true to true does not.
            if(found != entitlements.put(entitlement, found)) {
                synchronized (this) {
                    Iterator it = listeners.iterator();

                    while (true) {
                        while (it.hasNext()) {
                            WeakReference listenerRef = (WeakReference) it.next();
                            EntitlementListener listener = (EntitlementListener) listenerRef.get();
                            if (listener == null) {
                                // Listeners that have been collected are removed from the list
                                // during the same pass.
                                it.remove();
                            } else {
                                listener.onEntitlementChanged(entitlement, found);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    public synchronized boolean isEntitled(String entitlement) {
        // Returns the cached flag without asking the server; it stays false until a response
        // grants it.
        return entitlements.get(entitlement).booleanValue();
    }

    public synchronized void requestEntitlements() {
        //appstore entitlement
        int reqId = GDAndroid.getInstance().getEntitlementVersions("com.garrobex.feature.appstore", this);
        versionsByRequest.put(reqId, "com.garrobex.feature.appstore");

        //cert check entitlement
        reqId = GDAndroid.getInstance().getEntitlementVersions("com.garrobex.feature.validatebemscertificate", this);
        versionsByRequest.put(reqId, "com.garrobex.feature.validatebemscertificate");

        reqId = GDAndroid.getInstance().getEntitlementVersions("com.garrobex.protect", this);
        versionsByRequest.put(reqId, "com.garrobex.protect");

        reqId = GDAndroid.getInstance().getEntitlementVersions("com.garrobex.protect.enterprise", this);
        versionsByRequest.put(reqId, "com.garrobex.protect.enterprise");
    }

    public static final class EntitlementManagerHolder {
        /**
         * Created the first time INSTANCE is read, when this holder class is initialized.
         */
        public static final EntitlementManager INSTANCE = new EntitlementManager();
    }

    public interface EntitlementListener {
        void onEntitlementChanged(String entitlement, boolean value);
    }
}
