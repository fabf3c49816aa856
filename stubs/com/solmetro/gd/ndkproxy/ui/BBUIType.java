// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui;

public enum BBUIType {
    UI_DIALOG
}
