// Stand-in for the container SDK.
package com.solmetro.gd.gntht;

public class psj {
}
