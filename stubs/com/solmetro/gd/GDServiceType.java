// Stand-in for the container SDK.
package com.solmetro.gd;

public enum GDServiceType {
    GD_SERVICE_TYPE_APPLICATION,
    GD_SERVICE_TYPE_SERVER
}
