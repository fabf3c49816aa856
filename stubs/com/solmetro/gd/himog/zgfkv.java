// Stand-in for the container SDK.
package com.solmetro.gd.himog;

public class zgfkv {
}
