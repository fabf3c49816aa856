package app.core.security.jwt;

/**
 * Token request results as the native side numbers them.
 */
public final class Jwt {
    public enum Status {
        BBDJWTStatusUnknownError
    }
}
