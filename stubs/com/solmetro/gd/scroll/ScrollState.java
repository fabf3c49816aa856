// Stand-in for the container SDK.
package com.solmetro.gd.scroll;

public class ScrollState {
}
