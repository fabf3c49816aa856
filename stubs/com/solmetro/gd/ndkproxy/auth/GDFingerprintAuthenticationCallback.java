// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.auth;

public class GDFingerprintAuthenticationCallback {
}
