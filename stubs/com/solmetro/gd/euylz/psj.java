// Stand-in for the container SDK.
package com.solmetro.gd.euylz;

public class psj {
}
