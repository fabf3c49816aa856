// Stand-in for the container SDK.
package com.solmetro.gd.qcvas;

public class icjwe {
}
