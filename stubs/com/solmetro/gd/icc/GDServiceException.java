// Stand-in for the container SDK: an app-to-app call that could not be made.
package com.solmetro.gd.icc;

public class GDServiceException extends Exception {
    public static final int APPLICATION_NOT_FOUND = -1;

    public final int errorCode;

    public GDServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int errorCode() {
        return errorCode;
    }
}
