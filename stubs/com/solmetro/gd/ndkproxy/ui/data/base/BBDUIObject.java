// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui.data.base;

import com.solmetro.gd.ndkproxy.ui.BBUIType;

public abstract class BBDUIObject {
    public final BBUIType type;
    public final long id;
    public BBDUIState state;

    public BBDUIObject(BBUIType type, long id) {
        this.type = type;
        this.id = id;
    }

    public boolean isModal() {
        return false;
    }

    public void onStateChanged(BBDUIState state) {
        this.state = state;
    }
}
