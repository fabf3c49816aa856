// Stand-in for the container SDK.
package com.solmetro.gd.ojllp;

public class zgfkv {
}
