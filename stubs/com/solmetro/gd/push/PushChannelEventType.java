// Stand-in for the container SDK.
package com.solmetro.gd.push;

public enum PushChannelEventType {
    Open, Message, Close, Error, PingFail
}
