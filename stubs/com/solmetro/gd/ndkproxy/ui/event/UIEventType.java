// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui.event;

public enum UIEventType {
    UI_UPDATE_CERT_SHARING_UI
}
