// Stand-in for the container SDK.
package com.solmetro.gd.vnz;

public class lfpkg {
}
