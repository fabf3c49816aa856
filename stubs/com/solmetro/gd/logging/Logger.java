// Stand-in for the container SDK.
package com.solmetro.gd.logging;

public class Logger {
}
