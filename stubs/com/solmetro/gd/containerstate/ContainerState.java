// Stand-in for the container SDK.
package com.solmetro.gd.containerstate;

import com.solmetro.gd.GDAndroid;

public class ContainerState {
    public boolean isAuthorized() {
        return GDAndroid.getInstance().authorized;
    }
}
