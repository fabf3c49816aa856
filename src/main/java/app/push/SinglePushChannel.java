package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import launcher.util.LauncherLog;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.net.GDConnectivityManager;
import com.solmetro.gd.push.PushChannel;
import com.solmetro.gd.push.PushChannelEventType;
import com.solmetro.gd.push.PushChannelState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/*
* This class registers broadcast receiver to receive events from the pushchannel.
* Also connects and disconnects pushchannel.
* */
public class SinglePushChannel {
    public String logTag;
    public BroadcastReceiver receiver;
    public PushChannel channel;
    public String token;

    public PushCallback callback;

    // Tasks queued to be run later, keyed by task kind.
    public static HashMap<PendingTask, Runnable> pendingTasks = new HashMap<PendingTask, Runnable>();

    // Kinds of pending tasks
    public static enum PendingTask {
        CONNECT, REGISTER_TOKEN;
    }

    public SinglePushChannel(String id, PushCallback callback){
        // The id becomes part of every log tag for this channel.
        logTag = "Push Channel(" + id + ")";
        LauncherLog.logInfoTagged(this, logTag, " SinglePushChannel");

        this.callback = callback;
        // create the push channel
        channel = new PushChannel(id);

        // Register a receiver to the channel
        IntentFilter pushFilter = channel.prepareIntentFilter();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final PushChannelEventType type = PushChannel.getEventType(intent);
                switch(type){
                    case Open: // Push Channel connect success
                        LauncherLog.logInfoTagged(this,logTag, " channel open");

                        // saving token used to register for notifications
                        token = PushChannel.getToken(intent);
                        // The token is stored before the callback, so a registration started from
                        // onChannelOpen reads the new value.
                        callback.onChannelOpen();
                        break;
                    case Message: // When a message comes from server
                        LauncherLog.logInfoTagged(this, logTag, " channel message received");
                        callback.onMessageReceived();
                        break;
                    case Close: // The channel was closed
                        LauncherLog.logInfoTagged(this, logTag, " channel close");
                        // Close only queues a reconnect instead of reconnecting at once.
                        queueReconnect();
                        break;
                    case Error:

                        int errorCode = PushChannel.getErrorCode(intent, -1);
                        LauncherLog.logErrorTagged(this, logTag, " channel error " + errorCode);
                        // Error disconnects first, then queues a reconnect.
                        disconnect();
                        queueReconnect();
                        break;
                    case PingFail:
                        errorCode = PushChannel.getPingFailCode(intent, -1);
                        LauncherLog.logErrorTagged(this, logTag, " channel ping fail " + errorCode);
                        // A ping failure disconnects but queues no reconnect.
                        disconnect();
                        break;
                    default:
                        break;
                }
            }
        };

        // Registered once per instance; this class never unregisters it.
        GDAndroid.getInstance().registerReceiver(receiver, pushFilter);

    }

    /**
     * Connect to push channel
     */
    public void connect(){

        // check for connectivity
        if(GDConnectivityManager.getActiveNetworkInfo().isPushChannelAvailable()) {
            // connect if the channel is not in OPEN state
            if(channel.getState() != PushChannelState.Open) {
                LauncherLog.logInfoTagged(this, logTag, " channel connect issued");
                // connect to push channel
                channel.connect();
            }
        // when there is no connectivity queue reconnectTask as a pending task after 5 ms
        }else{
            // new Handler() binds to the calling thread's Looper, so connect must run on a thread
            // that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queueReconnect();
                }
            }, 5);
        }


    }

    /**
     * Disconnect from the push channel.
     */
    public void disconnect(){
        // Disconnect leaves pending tasks as they are; reconnecting happens only through a queued
        // CONNECT task.
        if(channel != null) {
            LauncherLog.logInfoTagged(this, logTag, "Disconnecting Pushchannel & " + "unregister event listener..");
            channel.disconnect();
        }
    }

    /**
     * Every queue point stores this same Runnable, which re-checks connectivity through connect.
     */
    public final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    // Channels waiting to reconnect; the one queued CONNECT task reconnects each of them once.
    private static final LinkedHashSet<Runnable> queuedReconnects = new LinkedHashSet<Runnable>();
    private static final Runnable reconnectQueued = new Runnable() {
        @Override
        public void run() {
            List<Runnable> tasks = new ArrayList<Runnable>(queuedReconnects);
            queuedReconnects.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    };

    // Queues this channel's reconnect, keeping any reconnect already queued by another channel.
    private void queueReconnect() {
        queuedReconnects.add(reconnectTask);
        pendingTasks.put(PendingTask.CONNECT, reconnectQueued);
    }

}
