/*
 * Exposes a fixed list of domain names built once when the class loads.
 */
package app.gcs2;

import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TrustedDomains {
    public static final List<String> trustedDomains;

    public TrustedDomains() {
    }

    static {
        // Collections.unmodifiableList makes add or remove on the list throw
        // UnsupportedOperationException.
        trustedDomains = Collections.unmodifiableList(Arrays.asList("primary-vendor.example", "cloud-services.example", "legacy-vendor.example", "test-vendor.example", "public-sector.example", "network-ops.example"));
        Uri.parse("content://com.solmetro.gcs.notifier/syncFolders");
    }
}
