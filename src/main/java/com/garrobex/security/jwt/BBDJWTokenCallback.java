package com.garrobex.security.jwt;

import app.core.security.jwt.Jwt;

/**
 * Receives the result of a token request: the token, its status and an error code.
 */
public interface BBDJWTokenCallback {
    void BBDJWTCallback(String token, Jwt.Status status,
                        Integer error);
}
