/*
 * A single stateless GcsApi instance, shared through INSTANCE; the constructor is private.
 */
package app.libs.gcs;

import app.core.api.GcsApi;

public final class GcsApiImpl implements GcsApi {
    public static final GcsApiImpl INSTANCE = new GcsApiImpl();

    private GcsApiImpl() {
    }
}
