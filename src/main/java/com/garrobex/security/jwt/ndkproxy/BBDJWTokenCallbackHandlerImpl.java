/*
 * Matches native token replies to the Java callbacks that asked for them. requestEIDToken stores
 * the callback under a new integer id in the shared static map and passes that id to native code.
 * callbackCentral later looks up the id, converts the status ordinal, calls the callback once and
 * removes the entry.
 */
package com.garrobex.security.jwt.ndkproxy;

import app.core.security.jwt.Jwt;

import com.garrobex.security.jwt.BBDJWTokenCallback;
import com.solmetro.gd.utils.GDNativeUsage;

import java.util.HashMap;

public class BBDJWTokenCallbackHandlerImpl {
    public static Integer counter = 0;
    public static HashMap<Integer, BBDJWTokenCallback> callbacks = new HashMap<Integer, BBDJWTokenCallback>();

    public BBDJWTokenCallbackHandlerImpl() {
        ndkInit();
    }

    @GDNativeUsage
    private void callbackCentral(String JWToken, int status, int error, int callbackId) {
        BBDJWTokenCallback cb;
        synchronized (callbacks) {
            cb = callbacks.get(callbackId);
        }
        if (cb != null) {
            Jwt.Status st = Jwt.Status.BBDJWTStatusUnknownError;
            try {
                // status is an ordinal into Jwt.Status; an out-of-range value throws, which leaves
                // the status as BBDJWTStatusUnknownError.
                st = Jwt.Status.values()[status];
            } catch (Exception e) {
            }
            cb.BBDJWTCallback(JWToken, st, error);
            synchronized (callbacks) {
                callbacks.remove(callbackId);
            }
        }
    }

    /**
     * @param organizationId Organization ID
     * @param userId         User ID
     * @param callback       Callback function
     * @param refresh        Refresh token
     * @param purpose        Purpose
     * @param context        Context
     */
    public void requestEIDToken(String organizationId, String userId, BBDJWTokenCallback callback, boolean refresh, String purpose, String context) {
        int id;
        synchronized (callbacks) {
            // Ids start at 1 and rise with each request across all instances, because counter is
            // static.
            counter++;
            id = counter;
            callbacks.put(id, callback);
        }
        ndkGetEIDToken(organizationId, userId, id, refresh, purpose, context);
    }

    private native void ndkInit();

    private native void ndkGetEIDToken(String organizationId, String userId, int callbackId, boolean refresh, String purpose, String context);
}
