// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui;

public class GDIdentitySharedStoreHandler {
}
