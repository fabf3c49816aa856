/*
 * Holds the outcome of one HTTP exchange: a status category, the numeric code, headers, an
 * optional body and an error text. Callers test the category with isSuccessful or isFinalStatus
 * and decode the body on demand with parseBody.
 */
package http.codec;

import http.message.MessageBody;

import java.util.List;
import java.util.Map;

public class HttpResult {
    public final ResultStatus status;
    public final int httpStatus;
    public final Map<String, List<String>> headers;
    public final MessageBody body;
    public final String errorMessage;

    public HttpResult(ResultStatus status, int httpStatus, Map<String, List<String>> headers,
                      MessageBody responseBody, String errorMessage) {
        this.status = status;
        this.httpStatus = httpStatus;
        this.headers = headers;
        this.body = responseBody;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns null instead of throwing when decoding fails or no serializer matches. A null body
     * also gives null, because the NullPointerException from body.parseAs is caught here.
     */
    public <T> T parseBody(Class<T> expectedClass) {
        try {
            return body.parseAs(expectedClass);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccessful() {
        return status == ResultStatus.HTTP_STATUS_SUCCESSFUL;
    }

    /**
     * A final status is an answer every server would give: not found or unprocessable.
     */
    public boolean isFinalStatus() {
        return status == ResultStatus.HTTP_NOT_FOUND || status == ResultStatus.HTTP_UNPROCESSABLE_ENTITY;
    }

    @Override
    public String toString() {
        return "status: " + status
                + ", httpStatus: " + httpStatus;
    }

    /**
     * Only HTTP_STATUS_SUCCESSFUL counts as success, and only HTTP_NOT_FOUND and
     * HTTP_UNPROCESSABLE_ENTITY count as final.
     */
    public enum ResultStatus {
        HTTP_STATUS_SUCCESSFUL,
        HTTP_STATUS_UNSUCCESSFUL,
        HTTP_NOT_FOUND,
        HTTP_UNPROCESSABLE_ENTITY,
        HTTP_INTERNAL_SERVICE_ERROR,
        HTTP_BAD_GATEWAY,
        HTTP_SERVICE_NOT_AVAILABLE,
        RESPONSE_INVALID,
        REQUEST_FAILED,
        REQUEST_INVALID,
        SSL_ERROR,
        REQUEST_NETWORK_FAILED
    }
}
