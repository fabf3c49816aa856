// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui.data.base;

public enum BBDUIState {
    STATE_PAUSED
}
