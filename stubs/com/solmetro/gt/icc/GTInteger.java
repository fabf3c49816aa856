// Stand-in for the container SDK.
package com.solmetro.gt.icc;

public class GTInteger {
}
