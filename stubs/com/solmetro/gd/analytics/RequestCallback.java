// Stand-in for the container SDK.
package com.solmetro.gd.analytics;

import com.solmetro.gd.core.Persistence;
import com.solmetro.gd.core.TaskExecutor;
import com.solmetro.gd.network.RequestHandler;

/** Told of each analytics response and of the end of a batch. */
public abstract class RequestCallback {
    public RequestCallback(RequestHandler handler, TaskExecutor executor, Persistence persistence) {
    }

    public abstract void onResponse(Response response);

    public abstract void onComplete();
}
