// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.ehpqm;

public class psj {
    public static final psj INSTANCE = new psj();

    public static psj tdoao() {
        return INSTANCE;
    }

    /** Threat details: there is no threat engine here; the container settings' threatDetails. */
    public org.json.JSONObject eahy() {
        org.json.JSONObject details = com.solmetro.gd.GDAndroid.getInstance().settings().optJSONObject("threatDetails");
        return details != null ? details : new org.json.JSONObject();
    }

    /** Threat level: the container settings' threatLevel. */
    public String jcf() {
        return com.solmetro.gd.GDAndroid.getInstance().settings().optString("threatLevel", null);
    }
}
