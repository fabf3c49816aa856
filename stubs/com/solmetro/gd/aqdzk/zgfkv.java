// Stand-in for the container SDK.
package com.solmetro.gd.aqdzk;

public class zgfkv {
}
