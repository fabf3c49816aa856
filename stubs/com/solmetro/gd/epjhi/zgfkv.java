// Stand-in for the container SDK.
package com.solmetro.gd.epjhi;

public class zgfkv {
}
