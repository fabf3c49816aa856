// Stand-in for the container SDK.
package com.solmetro.gd.analytics;

import com.solmetro.gd.core.TaskExecutor;
import com.solmetro.gd.storage.PayloadStore;

public class HistoricalRequest implements HistoricalRequestTask {
    public HistoricalRequest(Request request, PayloadStore store, GnpTokenHandler tokenHandler,
            TaskExecutor executor, RequestCallback callback) {
    }
}
