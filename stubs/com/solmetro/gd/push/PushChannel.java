// Stand-in for the container SDK: a push channel. There is no push server here: connect opens the
// channel at once (an Open event with a token) and no message ever comes.
package com.solmetro.gd.push;

import android.content.Intent;
import android.content.IntentFilter;

import com.solmetro.gd.GDAndroid;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PushChannel {
    public final String id;
    public PushChannelState state = PushChannelState.None;

    public PushChannel(String id) {
        this.id = id;
    }

    public String action() {
        return "com.solmetro.gd.push." + id;
    }

    public IntentFilter prepareIntentFilter() {
        return new IntentFilter(action());
    }

    public PushChannelState getState() {
        return state;
    }

    public void connect() {
        state = PushChannelState.Open;
        send(new Intent(action()).putExtra("type", PushChannelEventType.Open.name()).putExtra("token", id + "-token"));
    }

    public void disconnect() {
        state = PushChannelState.Closed;
        send(new Intent(action()).putExtra("type", PushChannelEventType.Close.name()));
    }

    public void send(Intent intent) {
        LocalBroadcastManager.getInstance(GDAndroid.getInstance().context).sendBroadcast(intent);
    }

    public static PushChannelEventType getEventType(Intent intent) {
        return PushChannelEventType.valueOf(intent.getStringExtra("type"));
    }

    public static String getToken(Intent intent) {
        return intent.getStringExtra("token");
    }

    public static String getMessage(Intent intent) {
        return intent.getStringExtra("message");
    }

    public static int getErrorCode(Intent intent, int defaultValue) {
        return intent.getIntExtra("error", defaultValue);
    }

    public static int getPingFailCode(Intent intent, int defaultValue) {
        return intent.getIntExtra("pingFail", defaultValue);
    }
}
