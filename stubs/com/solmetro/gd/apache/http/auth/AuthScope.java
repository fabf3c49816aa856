// Stand-in for the container SDK.
package com.solmetro.gd.apache.http.auth;

public class AuthScope {
}
