// Stand-in for the container SDK.
package com.solmetro.gd.lbrp;

public class xccmq {
}
