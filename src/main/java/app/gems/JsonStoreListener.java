/*
 * Callback for the POST that creates a missing jsonstore entry. A successful result reports
 * onSaved with the stored value and any other result reports onSaveFailed, both through the owning
 * JsonStore's callback.
 */
package app.gems;

import http.message.HttpRequest2;
import http.codec.HttpResult;
import http.codec.ResponseCallback;

/**
 * This class reports the result of creating a jsonstore entry
 *
 */
public class JsonStoreListener implements ResponseCallback {

    public final JsonStore store;

    public final Object value;

    public JsonStoreListener(JsonStore store, Object value) {
        this.store = store;
        this.value = value;
    }

    @Override
    public void onResponse(HttpResult result, HttpRequest2 request) {
        if (result.isSuccessful()) {
            JsonStoreListener.this.store.callback.onSaved(JsonStoreListener.this.value);
        } else {
            JsonStoreListener.this.store.callback.onSaveFailed(JsonStoreListener.this.value);
        }
    }
}
