// Stand-in for the container SDK: there is no fingerprint hardware here.
package com.solmetro.gd.ndkproxy.auth.android;

public class BBDAndroidMAuthenticator {
}
