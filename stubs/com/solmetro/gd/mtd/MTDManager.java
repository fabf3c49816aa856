// Stand-in for the container SDK.
package com.solmetro.gd.mtd;

public class MTDManager {
}
