/*
 * Pairs a Gson instance with the List<VersionInfo> type used to parse saved version lists.
 */
package app.versions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.garrobex.diagnostics.VersionInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Holds references to the Json configuration for versions tracker..
 */
public class VersionsGsonHolder {
    public Gson gson;
    public Type versionListType;

    public VersionsGsonHolder(Gson gson) {
        // The anonymous TypeToken subclass keeps the generic element type that erasure would
        // otherwise drop.
        versionListType = new TypeToken<List<VersionInfo>>() {
        }.getType();
        this.gson = gson;
    }
}
