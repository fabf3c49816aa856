// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.ehpqm;

public class psj {
    public static final psj INSTANCE = new psj();

    public static psj tdoao() {
        return INSTANCE;
    }

    /** Threat details: there is no threat engine here. */
    public org.json.JSONObject eahy() {
        return new org.json.JSONObject();
    }

    /** Threat level. */
    public String jcf() {
        return null;
    }
}
