/*
 * Turns an HTTP response into an HttpResult. It collects headers under lowercase names, reads the
 * whole entity into memory, then classifies the code. A 2xx code gives a UTF-8 string body typed
 * by the content-type header. Several known error codes get their own status. Any other code
 * becomes REQUEST_FAILED with the code and headers dropped. Read errors are reported in the result
 * rather than thrown.
 */
package http.response;

import http.codec.HttpResult;
import http.codec.HttpResult.ResultStatus;
import http.message.ContentType;
import http.message.MessageBody;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.ResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpResponseHandler implements ResponseHandler {

    /**
     * Lowercase because makeHeadersMap lowercases every name, so Content-Type and CONTENT-TYPE
     * both match.
     */
    private static final String CONTENT_TYPE_HEADER_NAME = "content-type";

    @Override
    public Object handleResponse(HttpResponse response) {
        int httpStatus = response.getStatusLine().getStatusCode();
        Map<String, List<String>> responseHeaders = makeHeadersMap(response.getAllHeaders());
        byte[] responseBytes;
        String readFailure = null;

        final HttpEntity entity = response.getEntity();
        try {
            if (entity != null) {
                final InputStream inputStream = entity.getContent();
                // Copies the stream in 1024-byte chunks until read returns -1, holding the whole
                // body in memory.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                responseBytes = output.toByteArray();
            } else {
                responseBytes = new byte[0];
            }
        }
        catch (IOException e) {
            // A read failure leaves an empty body rather than propagating, and a 2xx result is
            // then reported as failed.
            responseBytes = new byte[0];
            readFailure = "makeServerResponse: failed to read body: " + e;
        }

        HttpResult.ResultStatus resultStatus;
        MessageBody body = null;
        String errorMessage = null;

        // A read failure matters only for 2xx codes. For other codes the body is never used, so a
        // 500 with a read error still gives HTTP_INTERNAL_SERVICE_ERROR.
        if (readFailure != null && validateStatusCode(httpStatus)) {
            resultStatus = ResultStatus.REQUEST_FAILED;
            errorMessage = readFailure;
        } else if (validateStatusCode(httpStatus)) {
            List<String> contentTypeHeader = responseHeaders.get(CONTENT_TYPE_HEADER_NAME);
            // A missing or empty header defaults to JSON, and only the first value is used. A
            // present but unrecognised value such as text/html gives UNKNOWN, so parseAs then
            // finds the String or Object StringParser.
            ContentType contentType = (contentTypeHeader != null && !contentTypeHeader.isEmpty())
                    ? ContentType.fromMimeType(contentTypeHeader.get(0))
                    : ContentType.JSON;
            String str = new String(responseBytes, StandardCharsets.UTF_8);
            body = new MessageBody(contentType, str);
            resultStatus = ResultStatus.HTTP_STATUS_SUCCESSFUL;
        } else if (httpStatus == HttpURLConnection.HTTP_NOT_FOUND) {
            resultStatus = ResultStatus.HTTP_NOT_FOUND;
        } else if (httpStatus == 422) {
            resultStatus = ResultStatus.HTTP_UNPROCESSABLE_ENTITY;
        } else if (httpStatus == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            resultStatus = ResultStatus.HTTP_INTERNAL_SERVICE_ERROR;
        } else if (httpStatus == HttpURLConnection.HTTP_BAD_GATEWAY) {
            resultStatus = ResultStatus.HTTP_BAD_GATEWAY;
        } else if (httpStatus == HttpURLConnection.HTTP_UNAVAILABLE) {
            resultStatus = ResultStatus.HTTP_SERVICE_NOT_AVAILABLE;
        } else {
            // Covers 1xx, 3xx and unlisted codes such as 301, 401 or 504. The code survives only
            // inside errorMessage, because httpStatus becomes -1 and headers become null.
            resultStatus = ResultStatus.REQUEST_FAILED;
            errorMessage = "makeServerResponse: bad status " + httpStatus;
            httpStatus = -1;
            responseHeaders = null;
        }

        final HttpResult serverResponse = new HttpResult(resultStatus, httpStatus, responseHeaders, body, errorMessage);
        return serverResponse;
    }

    /**
     * Groups repeated headers under one lowercased name in arrival order, so two Set-Cookie
     * headers become set-cookie mapped to both values. A null array gives an empty immutable map.
     */
    private Map<String, List<String>> makeHeadersMap(Header[] headers) {
        if (headers == null)
            return Collections.emptyMap();
        final Map<String, List<String>> headersMap = new HashMap<>();
        for (Header header : headers) {
            // Locale.US keeps lowercasing independent of the default locale.
            String name = header.getName().toLowerCase(Locale.US);
            final List<String> listValue;
            if (headersMap.containsKey(name)) {
                listValue = headersMap.get(name);
            }
            else {
                listValue = new ArrayList<>();
                headersMap.put(name, listValue);
            }
            listValue.add(header.getValue());
        }
        return new HashMap<>(headersMap);
    }

    private boolean validateStatusCode(int code) {
        // Accepts 200 through 299 inclusive.
        return code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE;
    }
}
