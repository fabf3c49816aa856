// Stand-in for the container SDK.
package com.solmetro.gd.owoxu;

public class psj {
}
