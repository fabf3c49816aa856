// Stand-in for the container SDK.
package com.solmetro.gd.iyjvo;

public class zgfkv {
}
