// Stand-in for the container SDK.
package com.solmetro.gd.trace;

public class Tracer {
}
