// Stand-in for the container SDK.
package com.solmetro.gd.tkpkr;

public class psj {
}
