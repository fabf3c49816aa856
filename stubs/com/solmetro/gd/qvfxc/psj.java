// Stand-in for the container SDK.
package com.solmetro.gd.qvfxc;

public class psj {
}
