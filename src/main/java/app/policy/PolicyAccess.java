/*
 * Reads two policy values by key from a PolicyManager and casts them; missing values become an
 * empty string or false.
 */
package app.policy;

import app.gcs.policy.PolicyManager;

public final class PolicyAccess implements AccessPolicy {
  
  public final PolicyManager policyCache;

  public PolicyAccess(PolicyManager policyCache) {
    super();
    this.policyCache = policyCache;
  }

  @Override
  public String getHyperlinkAccessControl() {
    String value = (String)policyCache.getPolicyValue( "hyperlinkAccessControl" );
    return  value == null ? "" : value;
  }

  @Override
  public boolean isNativeDialerAccessible() {
    Boolean value = (Boolean)policyCache.getPolicyValue( "accessNativeDialer" );
    // A null Boolean would throw when unboxed, so it is mapped to false first.
    return value != null ? value : false;
  }

}
