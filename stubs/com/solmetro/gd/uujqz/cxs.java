// Stand-in for the container SDK.
package com.solmetro.gd.uujqz;

public class cxs {
}
