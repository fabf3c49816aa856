// Stand-in for the container SDK.
package com.solmetro.gd.vtaiu;

public class psj {
}
