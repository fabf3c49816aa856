// Stand-in for the container SDK.
package com.solmetro.gd.log;

public class GDLogManager {
}
