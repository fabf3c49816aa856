// Stand-in for the container SDK.
package com.solmetro.gd.utils;

public class GDNativeUsage {
}
