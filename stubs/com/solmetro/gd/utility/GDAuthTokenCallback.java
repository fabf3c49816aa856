// Stand-in for the container SDK.
package com.solmetro.gd.utility;

public interface GDAuthTokenCallback {
}
