/*
 * Creates historical data request tasks. The token handler fixed at construction goes into every
 * HistoricalRequest, so all the tasks this factory makes share one handler.
 */
package com.solmetro.gd.analytics;

import com.solmetro.gd.core.TaskExecutor;
import com.solmetro.gd.storage.PayloadStore;

public class HistoricalRequestFactory {
    private final GnpTokenHandler tokenHandler;

    public HistoricalRequestFactory(GnpTokenHandler tokenHandler) {
        this.tokenHandler = tokenHandler;
    }

    /*
     * Create an instance of Historical Data request task
     */
    public HistoricalRequestTask createHistoricalRequest(Request request, PayloadStore fileStorage,
                                                         TaskExecutor executor, RequestCallback callback) {
        // Unlike RequestFactory, no payload byte array is passed to the task here.
        return new HistoricalRequest(request, fileStorage, tokenHandler, executor, callback);
    }
}
