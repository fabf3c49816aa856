// Stand-in for the container SDK.
package com.solmetro.gd.qddsx;

public class efljv {
}
