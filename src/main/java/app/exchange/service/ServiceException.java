/*
 * Checked exception carrying an ErrorType that classifies the failure.
 */
package app.exchange.service;

public class ServiceException extends Exception {
  public ErrorType errorType;

  /**
   * Carries no message or cause; the three-argument form keeps both.
   */
  public ServiceException(ErrorType errorType) {
    this.errorType = errorType;
  }

  public ServiceException(String message, Throwable cause, ErrorType errorType) {
    super(message, cause);
    this.errorType = errorType;
  }

  public enum ErrorType {
    None,
    BadCredentials,
    ConnectionTimeout,
    NoConnection,
    NoRouteToHost,
    ItemNotFound,
    ServerNotFound,
    CertNotTrusted,
    NotSupportedExchangeVersion,
    ExceededMaximumMailboxSize,
    PropertiesNotLoaded, UnknownError
  }
}
