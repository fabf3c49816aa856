// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.dzzal;

public class vqgdt {
}
