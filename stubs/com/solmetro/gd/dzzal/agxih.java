// Stand-in for the container SDK.
package com.solmetro.gd.dzzal;

public class agxih {
}
