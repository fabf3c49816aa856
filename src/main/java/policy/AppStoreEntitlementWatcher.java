/*
 * Forwards every entitlement change from an EntitlementManager to a PolicyListener, whatever the
 * entitlement or its new value.
 */
package policy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppStoreEntitlementWatcher implements EntitlementManager.EntitlementListener {
    public static final Map<String, Pattern> APP_STORE_PATTERNS = new HashMap<String, Pattern>() {{
        put("com.garrobex.feature.appstore", Pattern.compile("com\\.rim\\.mobilefusion\\.client(\\.dev)?\\.bbappStore"));
    }};
    public EntitlementManager manager;
    /**
     * Null until assigned; changes are dropped while it is unset or its listener has been
     * collected.
     */
    public WeakReference<PolicyListener> listener;

    public AppStoreEntitlementWatcher(EntitlementManager em) {
        this.manager = em;
        // Registered weakly, so the watcher must be held strongly elsewhere to keep receiving
        // callbacks.
        em.listeners.add(new WeakReference<EntitlementManager.EntitlementListener>(this));
    }

    @Override
    public void onEntitlementChanged(String entitlement, boolean value) {
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onPolicyUpdated();
        }
    }

}
