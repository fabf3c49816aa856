package app.push;

public interface PushCallback {
    void onMessageReceived();
    void onChannelOpen();
}
