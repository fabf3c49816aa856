// Stand-in for the container SDK.
package com.solmetro.gd.containerstate;

public class ContainerState {
}
