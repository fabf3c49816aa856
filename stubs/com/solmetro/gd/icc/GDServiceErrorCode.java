// Stand-in for the container SDK: app-to-app error codes.
package com.solmetro.gd.icc;

public enum GDServiceErrorCode {
    GDServicesErrorServiceNotFound(1),
    GDServicesErrorServiceVersionNotFound(2),
    GDServicesErrorMethodNotFound(3),
    GDServicesErrorInvalidParams(4);

    public final int code;

    GDServiceErrorCode(int code) {
        this.code = code;
    }
}
