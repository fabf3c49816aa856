package app.versions;

import b.d.c.f0.a;
import b.d.c.k_2;

import com.garrobex.diagnostics.VersionInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Holds references to the Json configuration for versions tracker..
 */
public class VersionsGsonHolder {
    public k_2 gson;
    /**
     * Built once per holder and passed as the target type when VersionsTracker parses saved
     * versions.
     */
    public Type versionListType;

    public VersionsGsonHolder(k_2 gson) {
        versionListType = new a<List<VersionInfo>>() {
        }.getType();
        this.gson = gson;
    }
}
