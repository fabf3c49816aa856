// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy;

public class GDLog {
}
