// Stand-in for the container SDK.
package com.solmetro.gd.core;

public class Persistence {
}
