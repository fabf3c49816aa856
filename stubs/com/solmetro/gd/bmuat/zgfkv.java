// Stand-in for the container SDK.
package com.solmetro.gd.bmuat;

public class zgfkv {
}
