// Stand-in for the container SDK.
package com.solmetro.gd.emulator;

public class EmulatorContextCheck {
}
