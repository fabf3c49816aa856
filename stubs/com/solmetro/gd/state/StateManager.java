// Stand-in for the container SDK.
package com.solmetro.gd.state;

public class StateManager {
}
