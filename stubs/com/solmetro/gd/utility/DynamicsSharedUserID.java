// Stand-in for the container SDK.
package com.solmetro.gd.utility;

/** The user id shared by the container apps: the signed-in user of the settings file. */
public class DynamicsSharedUserID {
    public String getDynamicsSharedUserID() {
        return (String) com.solmetro.gd.GDAndroid.getInstance().getApplicationConfig().get("userId");
    }
}
