// Stand-in for the container SDK.
package com.solmetro.gd.push;

public enum PushChannelState {
    None, Open, Closed
}
