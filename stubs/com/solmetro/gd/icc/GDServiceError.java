// Stand-in for the container SDK: an error sent as the reply to an app-to-app request.
package com.solmetro.gd.icc;

public class GDServiceError {
    public final int errorCode;
    public final String message;
    public final Object details;

    public GDServiceError(int errorCode, String message, Object details) {
        this.errorCode = errorCode;
        this.message = message;
        this.details = details;
    }

    public GDServiceError(GDServiceErrorCode code) {
        this(code.code, code.name(), null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getDetails() {
        return details;
    }
}
