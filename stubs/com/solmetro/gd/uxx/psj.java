// Stand-in for the container SDK.
package com.solmetro.gd.uxx;

public class psj {
}
