// Stand-in for the container SDK.
package com.solmetro.gd.ekxyn;

public class zgfkv {
}
