// Stand-in for the container SDK: thrown when the container is not authorized.
package com.solmetro.gd.error;

public class GDNotAuthorizedError extends Error {
    public GDNotAuthorizedError(String message) {
        super(message);
    }
}
