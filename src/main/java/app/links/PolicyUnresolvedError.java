/*
 * Link error with a fixed message, raised when the access policy value is unrecognised.
 */
package app.links;

public final class PolicyUnresolvedError extends LinkError {
    public PolicyUnresolvedError() {
        super("Policy for links not resolved", null);
    }
}
