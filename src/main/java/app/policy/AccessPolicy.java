/*
 * Exposes whether the native dialer is accessible and the hyperlink access-control setting.
 */
package app.policy;

public interface AccessPolicy {
  
  boolean isNativeDialerAccessible();

  String getHyperlinkAccessControl();

}
