package app.net.request;

/**
 * Exception thrown when request is invalid.
 */
public class RequestInvalidException extends Exception {

  public final String message;

  public RequestInvalidException(String message) {
    // Kept in its own field and not passed to Exception, so getMessage() returns null; read
    // message instead.
    this.message = message;
  }
}
