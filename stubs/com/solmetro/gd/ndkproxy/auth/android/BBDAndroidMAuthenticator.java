// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.auth.android;

public class BBDAndroidMAuthenticator {
}
