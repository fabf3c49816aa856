// Stand-in for the container SDK.
package com.solmetro.gd.ehpqm;

public class psj {
}
