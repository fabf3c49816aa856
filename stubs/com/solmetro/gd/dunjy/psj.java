// Stand-in for the container SDK.
package com.solmetro.gd.dunjy;

public class psj {
}
