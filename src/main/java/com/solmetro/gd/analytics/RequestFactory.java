/*
 * Builds payload request tasks that all share the token handler given at construction. Each call
 * wraps the request, its bytes, storage, executor and callback in a new PayloadRequest.
 */
package com.solmetro.gd.analytics;

import com.solmetro.gd.core.TaskExecutor;
import com.solmetro.gd.storage.PayloadStore;

public class RequestFactory {
    private GnpTokenHandler tokenHandler;

    public RequestFactory(GnpTokenHandler tokenHandler) {
        this.tokenHandler = tokenHandler;
    }

    public RequestTask createRequestTask(Request request, byte[] data, PayloadStore fileStorage,
                                     TaskExecutor executor, RequestCallback callback) {
        return new PayloadRequest(request, data, fileStorage, tokenHandler, executor, callback);
    }
}
