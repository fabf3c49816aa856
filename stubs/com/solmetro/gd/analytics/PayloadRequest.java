// Stand-in for the container SDK.
package com.solmetro.gd.analytics;

import com.solmetro.gd.core.TaskExecutor;
import com.solmetro.gd.storage.PayloadStore;

public class PayloadRequest implements RequestTask {
    public PayloadRequest(Request request, byte[] data, PayloadStore store, GnpTokenHandler tokenHandler,
            TaskExecutor executor, RequestCallback callback) {
    }
}
