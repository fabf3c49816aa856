package com.solmetro.utils;

import android.os.Handler;

import app.gcs2.AppLog;

import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the container's auth token for the app's servers and fetches it again on request. One
 * request runs at a time; message 1 on the handler releases a request that never answered.
 * Messages 2 and 3 request the token, without or with force.
 */
public class GdAuthToken {

    public static final GdAuthToken instance = new GdAuthToken();

    public final AtomicReference<String> token = new AtomicReference<>();
    public final Semaphore requestSemaphore = new Semaphore(1);
    public TokenCallback tokenCallback;
    public Handler handler;

    /**
     * Keeps the token handed over, or asks again after a minute when none came.
     */
    public static class TokenCallback implements GDAuthTokenCallback {
        @Override
        public void onGDAuthTokenSuccess(String value) {
            instance.token.set(value);
            instance.handler.removeMessages(1);
            instance.requestSemaphore.release();
        }

        @Override
        public void onGDAuthTokenFailure(int errorCode, String errorMessage) {
            AppLog.logInfoMessage(instance, "libgcs", "Token request failed: " + errorCode + " " + errorMessage);
            instance.handler.removeMessages(1);
            instance.requestSemaphore.release();
            instance.handler.sendEmptyMessageDelayed(2, TimeUnit.MINUTES.toMillis(1));
        }
    }

    /**
     * Without force, a token already held is kept.
     */
    public static void requestToken(GdAuthToken authToken, boolean force) {
        if (!force && authToken.token.get() != null) {
            return;
        }
        if (!authToken.requestSemaphore.tryAcquire()) {
            return;
        }
        authToken.handler.sendEmptyMessageDelayed(1, TimeUnit.MINUTES.toMillis(1));
        new GDUtility().getGDAuthToken("", "", authToken.tokenCallback);
    }

    /**
     * Drops the token held and asks for a new one.
     */
    public void refresh() {
        token.set(null);
        handler.sendEmptyMessage(3);
    }
}
