/*
 * Wraps one natively held connection, in client or server role, and relays its events to an
 * IccManager. Setup goes through connect or createServer, which store the native handle. The
 * private callbacks below then report connection, received attachment blocks, finished receives
 * and sends, errors and closing, and each one forwards to the manager. send passes a message
 * straight to the native layer when no file send or receive is in progress; otherwise it queues
 * the message, and the queue is drained one message at a time on the main looper as each send or
 * receive finishes. Attachment bodies are pushed block by block from a worker thread through the
 * shared write buffer.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.os.Handler;

import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.icc.GTInteger;
import com.solmetro.gt.ndkproxy.util.GTLog;
import com.solmetro.gt.util.ByteArrayBuffer;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class IccConnection
{
    /**
     * Size of the outgoing buffer, given to the native layer at creation and allocated lazily by
     * send; AttachmentSender asks for blocks of this same size.
     */
    private final static int writeBufferSize = 8 * 1024;
    /**
     * Size of the incoming buffer, given to the native layer at creation; readBuffer is allocated
     * at this size.
     */
    private final static int readBufferSize = 32 * 1024;
    /**
     * Minimum gap in milliseconds that checkAndSetConnectionTimestamp requires between accepted
     * attempts.
     */
    private final static long DEBOUNCE_TIMEOUT = 5 * 1000; // 5 second
    /**
     * Delay in milliseconds between polls of isReceiving while AttachmentSender holds back a
     * block.
     */
    private final static long SEND_WAIT = 100;

    /**
     * messageType values: "request" when the first block's JSON has a "service-id" key, "response"
     * otherwise, and empty when no message type has been worked out yet.
     */
    private static final String kMsgTypeRequest = "request";
    private static final String kMsgTypeResponse = "response";
    private static final String kMsgTypeEmpty = "";

    private static final String TAG = "IccConnection::";

    private final IccManager iccManager;

    /**
     * Native connection handle from _createClient or _createServer; close swaps it to 0 before
     * handing the old value to _close.
     */
    private long handle;  // native reference

    /**
     * Set once by close and never cleared, so a closed instance stays closed.
     */
    private boolean closed;
    private boolean socketConnected;
    /**
     * True while a send is outstanding; cleared in onFinishedSendingDataCallback and close, and
     * set by send and handleMessageLevelQueue.
     */
    private boolean sending;
    private boolean receiving;

    /**
     * Handed to the manager with each received block, together with the byte count to use from it.
     */
    private final byte[] readBuffer = new byte[readBufferSize]; // reader max size 32k
    private byte[] writeBuffer;

    public byte[] serverCert;
    public byte[] clientCert;

    public String lastSentRequestID;

    private boolean isClient;
    private int ourPort;
    private boolean lastBlock;
    private int readBufferDataSize;
    private String currentFilename;
    /**
     * Empty between attachment files; the first block of each file sets it, and the file's last
     * block resets it.
     */
    private String messageType = kMsgTypeEmpty;
    private String receivingRequestID;
    private String serviceBundleId;
    private String peerPkg;
    private String peerAct;
    private boolean enterpriseMatch;
    /**
     * Set on every send call from whether the message has a "service-id" key; it picks the manager
     * route for send completion and for block fetching.
     */
    private boolean sendingRouteToClient = false;
    /**
     * data1 and data2 hold the certificate and key bytes from onReadyToConnectCallback;
     * onConnectedCallback clears both.
     */
    private byte[] data1;
    private byte[] data2;

    /**
     * Filenames of attachments fully received so far for the current message; turned into the
     * attachments array when the receive finishes.
     */
    private Vector<String> attachmentsList = new Vector<String>();
    private String attachments[];
    /**
     * Attachment list of the last message sent directly by send; reported to the manager when the
     * send finishes.
     */
    private String sentattachments[];
    /**
     * Messages that arrive while a file send or receive is in progress. The queue is unbounded, so
     * put does not wait for space.
     */
    private LinkedBlockingQueue<QueuedMessage> m_requestQueue;

    /**
     * Set when send starts a message directly and cleared only when a send finishes with the queue
     * empty. While it is set, send queues new messages.
     */
    private boolean m_fileSending = false;
    private long m_lastAttemptTime = 0;

    /**
     * The send lock serialises the send-finished handling; the receive lock guards
     * attachmentsList, attachments and the per-block receive state.
     */
    private final Object m_sendCallbackSyncObject = new Object();
    private final Object m_receiveCallbackSyncObject = new Object();
    

    public IccConnection(String serviceBundleId, IccManager ic, boolean client)
    {
        GTLog.DBGPRINTF(16, TAG,
                "IccConnection ( " + serviceBundleId + " ) IN\n");
        
        // The connection starts open but not connected; the handle stays 0 until connect or
        // createServer succeeds.
        m_requestQueue = new LinkedBlockingQueue<QueuedMessage>();
        this.closed = false;
        this.socketConnected = false;
        this.sending = false;
        this.receiving = false;
        this.serviceBundleId = serviceBundleId;
        this.iccManager = ic;
        this.isClient = client;
    }

    /**
     * Starts sending the next queued message on the main looper. sending is set before the post so
     * that isSending reports busy right away. Each call posts a single runnable, which takes a
     * single message, so draining continues only through later finish callbacks.
     */
    private void handleMessageLevelQueue()
    {
        Handler handler = new Handler( GTBaseContext.getInstance().getApplicationContext().getMainLooper() );        
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                GTLog.DBGPRINTF(16, TAG,"+ handleMessageLevelQueue: process queue\n");
                QueuedMessage qm = null;
                
                try
                { 
                    // Callers check that the queue is not empty before posting, so take normally
                    // returns at once instead of blocking the main thread.
                    qm = m_requestQueue.take();
                }
                catch( Exception e )
                {
                    GTLog.DBGPRINTF(12, TAG,"Exception on take: " + e.getMessage() + "\n");
                    return;
                }

                GTLog.DBGPRINTF(16, TAG,"+ handleMessageLevelQueue: send\n");
                // The queued message is already a JSON string, and its attachment array is the
                // copy made when it was queued.
                _send(handle, qm.message, qm.attachments);
            }
        };

        sending = true;
        handler.post(runnable);
    }

    // "-- native callbacks" from this point on
    
    /**
     * Called from native layer when socket is closing.
     */
    private void onClosingCallback()
    {
        GTLog.DBGPRINTF(16, TAG, "+ IccConnection(" + type() + ").onClosingCallback\n");
        // The connected flag drops before the manager is told, so any send made during the
        // notification fails with 500.
        synchronized(this)
        {
            this.socketConnected = false;
        }
        // The manager is notified first and close runs after it; close then marks the instance
        // closed and releases the native handle on another thread.
        IccManager.onClosing(this);
        this.close();
        GTLog.DBGPRINTF(16, TAG, "- IccConnection(" + type() + ").onClosingCallback\n");
    }

    /**
     * Records the connection and asks the manager, by role, whether to accept it. The boolean
     * returned is the manager's verdict.
     */
    private boolean onConnectedCallback(byte[] result)
    {
        GTLog.DBGPRINTF(16, TAG, "IccConnection(" + type() + ").onConnectedCallback\n");
        boolean accept = false;
        synchronized(this)
        {
            // The certificate and key bytes from onReadyToConnectCallback are no longer held once
            // the socket is up.
            data1 = null;
            data2 = null;
            this.socketConnected = true;
        }

        if(this.isClient)
            accept = iccManager.onClientConnected(this,result);
        else
            accept = iccManager.onServerConnected(this,result);

        if(!accept)
        {
            synchronized(this)
            {
                // A rejected connection is reported as not connected, so send refuses it with 500.
                this.socketConnected = accept;
            }
        }
        return accept;
    }

    private void onErrorCallback(int error, String errorMsg)
    {
        GTLog.DBGPRINTF(12, TAG, "IccConnection(" + type() + ").onErrorCallback code=" + error + " message=" + errorMsg + "\n");
        // An error on an already closed connection is dropped, so the manager hears about at most
        // one error after closing.
        if(this.isClosed())
            return;

        // Closing first means the manager sees isClosed true when onConnectionError runs.
        this.close();
        iccManager.onConnectionError(this, isClient, errorMsg);
    }

    /**
     * Closes out one inbound message. The received filenames become the attachments array, the
     * receive flag is cleared, the manager gets the message, and then a queued send may start.
     */
    private void onFinishedReceivingDataCallback(String result)
    {
        GTLog.DBGPRINTF(16, TAG,"+ IccConnection(" + type() + ").onFinishedReceivingDataCallback numAttachments=" + attachmentsList.size() + "\n");

        synchronized(m_receiveCallbackSyncObject)
        {
            int count = attachmentsList.size();
            // For example, if three files finished during this message, attachments gets those
            // three names in arrival order, and the list is emptied for the next message.
            attachments = new String[count];
            for (int i = 0; i < count; i++)
            {
                attachments[i] = attachmentsList.elementAt(i);
            }

            attachmentsList.clear();
            receiving = false;
        }

        // queue or send
        iccManager.onReceiveMessage(this, result);

        // A queued message is started unless both m_fileSending and sending are set; in that case
        // onFinishedSendingDataCallback starts it once the current send finishes.
        if (!m_fileSending || !isSending())
        {
            if (!m_requestQueue.isEmpty())
            {
                GTLog.DBGPRINTF(16, TAG,"+ onFinishedReceivingDataCallback: process queue\n");
                handleMessageLevelQueue();
            }
        } else {
            GTLog.DBGPRINTF(16, TAG,"+ onFinishedReceivingDataCallback: sending so defer send\n");
        }
        GTLog.DBGPRINTF(16, TAG,"- IccConnection(" + type() + ").onFinishedReceivingDataCallback\n");
    }
    
    /**
     * Marks the current send done, reports it with the attachment list and request ID of the last
     * sent message, and then either starts the next queued message or, when none is waiting,
     * reopens the direct path in send.
     */
    private void onFinishedSendingDataCallback()
    {
        GTLog.DBGPRINTF(16, TAG,"IccConnection(" + type() + ").onFinishedSendingDataCallback\n");
        synchronized(m_sendCallbackSyncObject)
        {
            sending = false;
            
            if( sendingRouteToClient )
            {
                GTLog.DBGPRINTF(16, TAG,"+ onFinishedSendingDataCallback: routing to service client listener\n");
            }
            else
            {
                GTLog.DBGPRINTF(16, TAG,"+ onFinishedSendingDataCallback: routing to service listener\n");
            }
            
            
            iccManager.onMessageSent(sendingRouteToClient, this.getPeerId(), sentattachments, lastSentRequestID);
            GTLog.DBGPRINTF(16, TAG,"+ onFinishedSendingDataCallback: process queue on main thread\n");
            
            if (!m_requestQueue.isEmpty())
            {
                // While a message is still arriving, the queued send waits for
                // onFinishedReceivingDataCallback, which drains the queue once receiving is
                // cleared.
                if( !isReceiving() )
                {
                    handleMessageLevelQueue();
                }
                else
                {                
                    GTLog.DBGPRINTF( 12, TAG, "+ onFinishedSendingDataCallback: receiving so defer send\n" );
                }
            }
            else
            {
                GTLog.DBGPRINTF(16, TAG,"+ onFinishedSendingDataCallback: request queue empty setting false\n" );
                GTLog.DBGPRINTF(16, TAG,"+ onFinishedSendingDataCallback: isreceiving: " + isReceiving() + "\n" );
                // With nothing queued, clearing this lets the next send call go straight to _send
                // instead of the queue.
                m_fileSending = false;
            }
        }
    }

    /**
     * Fetches this side's certificate and key from the manager for the role in use, and stores
     * their bytes only when the manager reports success. Returns the manager's result.
     */
    private boolean onReadyToConnectCallback()
    {
        GTLog.DBGPRINTF(16, TAG,"IccConnection(" + type() + ").onReadyToConnectCallback\n");

        // 1024 is only the starting capacity of each buffer.
        ByteArrayBuffer certBuffer = new ByteArrayBuffer(1024);
        ByteArrayBuffer keyBuffer = new ByteArrayBuffer(1024);

        boolean res = iccManager.getCertKeyAndEun(this, certBuffer, keyBuffer, null, this.isClient);

        if(res)
        {
            synchronized(this)
            {
                this.data1 = certBuffer.toByteArray();
                this.data2 = keyBuffer.toByteArray();
            }
        }
        return res;
    }

    /**
     * Returns true right after starting the sender thread; a failure while streaming is reported
     * later through onConnectionError from that thread.
     */
    private boolean onReadyToSendAttachmentDataCallback(String filename)
    {
        GTLog.DBGPRINTF(16, TAG, "IccConnection(" + type() + ").onReadyToSendAttachmentDataCallback filename=<ELIDED>\n");
        AttachmentSender sender = new AttachmentSender(iccManager,filename,this);
        sender.start();
        return true;
    }

    /**
     * Handles one block of an inbound attachment. amount is the number of bytes in readBuffer for
     * this block, and lastBlock marks the end of the file. Returns the manager's verdict on the
     * block, or false if the message type can't be parsed.
     */
    private boolean onReceiveAttachmentDataCallback(int amount, String filename, boolean lastBlock, String json)
    {
        GTLog.DBGPRINTF(16, TAG, "+ IccConnection(" + type() + ").onReceiveAttachmentData\n");
        GTLog.DBGPRINTF(16, TAG, "+ IccConnection(" + type() + ").onReceiveAttachmentData send state " + m_fileSending + "\n");
        GTLog.DBGPRINTF(16, TAG, "+ IccConnection(" + type() + ").onReceiveAttachmentData receive state is " + receiving + "\n");

        // Only a file's first block is parsed: a "service-id" key marks a request, its absence a
        // response, and "id" supplies the request ID that is kept for the remaining blocks.
        if(messageType.length() == 0)
        {
            receivingRequestID = null;
            try {
                JSONObject jo = new JSONObject(json);
                if (jo.has("id"))
                    receivingRequestID = jo.optString("id");

                if (jo.has("service-id"))
                    messageType = kMsgTypeRequest;
                else
                    messageType = kMsgTypeResponse;
            } catch (JSONException e) {
                GTLog.DBGPRINTF(12, TAG, "Can't determine message type\n");
                // A block with unparseable JSON is refused before any receive state changes.
                return false;
            }
        }

        boolean isMessageResponse = false;

        // Any value other than "request" counts as a response.
        isMessageResponse = !messageType.equals(kMsgTypeRequest);

        synchronized(m_receiveCallbackSyncObject)
        {
            // A new block means a fresh message, so the attachments array from the previous
            // receive is dropped.
            if(attachments != null)
                attachments = null;

            // Only a completed file enters attachmentsList, and the type reset makes the next
            // file's first block parse its own JSON again.
            if(lastBlock)
            {
                attachmentsList.add(filename);
                messageType = kMsgTypeEmpty;
            }

            this.currentFilename = filename;
            this.readBufferDataSize = amount;
            this.lastBlock = lastBlock;
        }

        boolean response = iccManager.onReceiveAttachmentData(this.readBuffer, filename, lastBlock, amount, isMessageResponse, receivingRequestID);

        GTLog.DBGPRINTF(16, TAG,"-  IccConnection(" + type() + ").onReceiveAttachmentData " + response + "\n");
        return response;
    }

    /**
     * Announces an incoming attachment file to the manager, together with its size, its
     * request-or-response kind and its "id". Nothing is announced if the JSON can't be parsed.
     */
    private void onWillStartReceivingAttachmentDataCallback(String filename, long fileSize, String json)
    {
        GTLog.DBGPRINTF(16, TAG,"+  IccConnection(" + type() + ").onWillReceiveAttachmentDataCallback\n");
        String serviceId = null;

        boolean isMessageResponse = true;
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.has("id"))
                serviceId = jo.optString("id");

            // The kind is worked out by the same rule as in onReceiveAttachmentDataCallback: no
            // "service-id" means a response.
            isMessageResponse = (!jo.has("service-id"));
        } catch (JSONException e) {
            GTLog.DBGPRINTF(12, TAG, "Can't determine message type\n");
            return;
        }

        synchronized(m_receiveCallbackSyncObject)
        {
            iccManager.onReceivingAttachmentFile(this, filename, fileSize, isMessageResponse, serviceId);
        }
        GTLog.DBGPRINTF(16, TAG,"-  IccConnection(" + type() + ").onWillReceiveAttachmentDataCallback\n");
    }

    /**
     * Announces how many attachments the coming message carries. It parses the JSON the same way
     * as the per-file announcement and also skips the manager on a parse failure.
     */
    private void onWillStartReceivingAttachmentsCallback(int count, String json)
    {
        GTLog.DBGPRINTF(16, TAG,"+  IccConnection(" + type() + ").onWillReceiveAttachmentsCallback\n");

        String serviceId = null;

        boolean isMessageResponse = true;
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.has("id"))
                serviceId = jo.optString("id");

            isMessageResponse = (!jo.has("service-id"));
        } catch (JSONException e) {
            GTLog.DBGPRINTF(12, TAG, "Can't determine message type\n");
            return;
        }

        synchronized(m_receiveCallbackSyncObject)
        {
            iccManager.onReceivingAttachments(this, count, isMessageResponse, serviceId);
        }

        GTLog.DBGPRINTF(16, TAG,"-  IccConnection(" + type() + ").onWillReceiveAttachmentsCallback\n");
    }

    // "-- native callbacks" to this point

    private String type()
    {
        // One-letter role tag used only in log lines.
        return (isClient ? "c" : "s");
    }

    /**
     * Lets an attempt through at most once per 5 seconds. For example, if the last accepted
     * attempt was at 10,000 ms, a call at 13,000 ms sees a gap of 3,000 ms and returns false,
     * while a call at 15,000 ms returns true and stores 15,000. Because the stored time starts at
     * 0, the first call always passes.
     */
    public boolean checkAndSetConnectionTimestamp()
    {
        Date date = new Date();
        long currentTime = date.getTime();
        if (currentTime - m_lastAttemptTime < IccConnection.DEBOUNCE_TIMEOUT)
            return false;

        m_lastAttemptTime = currentTime;

        return true;
    }

    /**
     * Marks the connection closed and releases the native handle on a new thread, so the caller
     * does not wait for native teardown. A second call finds closed already set and does nothing.
     */
    public void close()
    {
        GTLog.DBGPRINTF(16, TAG, "+ IccConnection close\n");
        if (this.isClosed() == false)
        {
            synchronized(this)
            {
                this.socketConnected = false;
                this.sending = false;
                this.receiving = false;
                this.closed = true;
            }

            Thread t = new Thread()
            {
                public void run()
                {
                    long oldHandle;
                    // Swapping the handle to 0 under the lock means the release always works on
                    // the handle value that was current when close ran.
                    synchronized(IccConnection.this)
                    {
                        oldHandle = handle;
                        handle = 0;
                    }
                    _close(oldHandle);
                }
            };
            t.start();
        }
        GTLog.DBGPRINTF(16, TAG, "- IccConnection close\n");
    }

    /**
     * Client-only setup: connects to the given port for the service bundle and keeps the handle
     * only if the native layer reports it valid. On failure the handle value is logged as the
     * error.
     */
    public boolean connect(int port)
    {
        GTLog.DBGPRINTF(16, TAG, "+ IccConnection.connect port=" + port + "\n");
        if (isClient == false)
        {
            GTLog.DBGPRINTF(12, TAG, "- IccConnection.connect - client can't be created as server\n");
            return false;
        }

        if (port <= 0)
        {
            GTLog.DBGPRINTF(12, TAG, "- IccConnection.connect - can't connect as port not set\n");
            return false;
        }

        long handle = _createClient(port, this.serviceBundleId, readBufferSize, writeBufferSize);

        boolean isValid = _handleValid(handle);
        if (isValid)
        {
            synchronized(this)
            {
                this.handle = handle;
            }
            GTLog.DBGPRINTF(16, TAG, "- IccConnection.connect ok\n");
            return true;
        }
        else
        {
            GTLog.DBGPRINTF(12, TAG, "- IccConnection.connect FAILED error=" + handle + "\n");
            return false;
        }
    }

    /**
     * Server-only setup: listens for the package set by setReplyData, keeps the handle, and
     * records the port the native layer bound to. Returns false if the handle is invalid or no
     * positive port comes back.
     */
    public boolean createServer()
    {        
        GTLog.DBGPRINTF(16, TAG, "+ IccConnection.createServer\n");

        if (isClient == true)
        {
            GTLog.DBGPRINTF(12, TAG, "- IccConnection.createServer - client can't be created as server\n");
            return false;
        }

        long handle = _createServer(peerPkg, readBufferSize, writeBufferSize);

        boolean isValid = _handleValid(handle);
        if (isValid)
        {
            synchronized(this)
            {
                // The handle is stored before the port check, so on a bad port it still stays in
                // place for close to release.
                this.handle = handle;
                int port = _getPort(handle);
                if (port <= 0)
                {
                    GTLog.DBGPRINTF(12, TAG, "- IccConnection.createServer Invalid port: " + ourPort + "\n");
                    return false;
                }
                this.ourPort = port;
            }
            GTLog.DBGPRINTF(16, TAG, "- IccConnection.createServer port=" + ourPort + "\n");
            return true;
        }
        else
        {
            GTLog.DBGPRINTF(12, TAG, "- IccConnection.createServer - SERVER CREATION FAILED error=" + handle + "\n\n\n");
            return false;
        }
    }

    /**
     * Ensures the native side is released if the object is collected without being closed.
     */
    @Override
    public void finalize() throws Throwable
    {
        this.close();
        super.finalize();
    }

    /**
     * Gives the service bundle ID for a client and the peer package for a server. When the
     * hard-coded service class name appears in it, that name, the character just before it and
     * everything after are cut off. For example, "abc.X" with X as that name becomes "abc".
     */
    public String getApplicationName()
    {
        String result = null;
        
        if (isClient)
        {
            result = this.getServiceBundleId();
        }
        else
        {
            result = this.getPeerPkg();
        }

        if (result != null && result.indexOf("com.solmetro.gd.service.GDIccService") != -1)
        {
            result = result.substring(0,result.indexOf("com.solmetro.gd.service.GDIccService") - 1);
        }

        return result;
    }

    /**
     * Attachment names from the last completed receive, or null once a new attachment block has
     * started arriving.
     */
    public synchronized String[] getAttachments()
    {
        return attachments;
    }

    public String getPeerAct()
    {
        return this.peerAct;
    }

    /**
     * Identifies the other end: the service bundle ID when acting as client, the peer package when
     * acting as server.
     */
    public String getPeerId()
    {
        if( isClient )
        {
            return this.serviceBundleId;
        }

        return this.peerPkg;
    }

    public String getPeerPkg()
    {
        return this.peerPkg;
    }

    public synchronized int getPort()
    {
        return this.ourPort;
    }

    public String getServiceBundleId()
    {
        return serviceBundleId;
    }

    public synchronized boolean isClosed()
    {
        return this.closed;
    }
    
    public boolean isEnterpriseUserMatch()
    {
        return this.enterpriseMatch;
    }
    
    public synchronized boolean isReceiving()
    {
        return this.receiving;
    }

    public synchronized boolean isSending()
    {
        return this.sending;
    }


    public synchronized boolean isSocketConnected()
    {
        return this.socketConnected;
    }
    
    public boolean isThisTheClient()
    {
        return this.isClient;
    }

    /**
     * Returns 0 when the message is sent directly or queued, 500 when the message is null or the
     * connection is closed or not connected, and 503 when queueing or the native send fails.
     */
    public int send(JSONObject message, String attachments[])
    {
        int returnValue = 0;

        if (message == null)
        {
            returnValue = 500;
            GTLog.DBGPRINTF(12, TAG, "- send failed - command is null\n");
        }
        else
        {
            // Set before the state checks, so even a refused send changes the route flag that the
            // finish callback and AttachmentSender read.
            this.sendingRouteToClient = message.has("service-id");

            GTLog.DBGPRINTF(16, TAG, "+ send\n" );
            if (isClosed())
            {
                returnValue = 500;
                GTLog.DBGPRINTF(12, TAG, "- send failed - connection/socket closed\n");
            }
            else if (isSocketConnected() == false)
            {
                returnValue = 500;
                GTLog.DBGPRINTF(12, TAG, "- send failed - connection/socket not connected\n");
            }
            else
            {
                // AttachmentSender fills this same buffer block by block, so it has to exist
                // before a message with attachments goes out.
                if( writeBuffer == null )
                {
                    writeBuffer = new byte[writeBufferSize];
                }

                // While a file send or a receive is in progress, the message is serialised now and
                // queued for the finish callbacks to send.
                if( m_fileSending || isReceiving() )
                {
                    if( m_fileSending )
                    {
                        GTLog.DBGPRINTF(16, TAG, "***** Sending - put on queue\n" );
                    }
                    else
                    {
                        GTLog.DBGPRINTF(16, TAG,"***** Receiving - put on queue\n" );
                    }


                    QueuedMessage qm = new QueuedMessage(message.toString(),attachments);

                    try
                    {
                        m_requestQueue.put( qm );
                    }
                    catch( Exception e )
                    {
                        GTLog.DBGPRINTF(12, TAG,"Exception on put: " + e.getMessage() + "\n");
                        returnValue = 503;
                    }
                }
                else
                {
                    GTLog.DBGPRINTF(16, TAG, "****** Clear - process immediately\n" );

                    // Both flags are raised before _send so that a concurrent send or finish
                    // callback sees the connection as busy.
                    m_fileSending = true;
                    sending = true;

                    if( _send(this.handle,message.toString(),attachments) )
                    {
                        // The attachment list is remembered only on success, for the send-finished
                        // report.
                        sentattachments = attachments;
                    }
                    else
                    {
                        // On native failure both flags are rolled back so the next send can go
                        // direct.
                        m_fileSending = false;
                        sending = false;
                        returnValue = 503;
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Changes the role, which decides which of connect and createServer is allowed and which peer
     * ID and app name are reported.
     */
    public void setClientState(boolean state)
    {
        this.isClient = state;
    }

    public void setEnterpriseUserMatch(boolean eunMatch)
    {
        this.enterpriseMatch = eunMatch;
    }

    /**
     * Sets the identifiers that createServer, getPeerId and getApplicationName read; on the server
     * side the package is used as the service ID.
     */
    public void setReplyData(String serviceBundleId, String pkg, String act)
    {
        this.serviceBundleId = serviceBundleId;
        this.peerPkg = pkg;
        this.peerAct = act;
    }

    /**
     * The native entry points take the handle stored in this instance; _handleValid decides
     * whether a newly created handle is kept.
     */
    private native void _close(long handle);
    private native long _createClient(int port,String serviceBundleId,int recvBufferSize,int sendBufferSize);
    private native long _createServer(String serviceId,int recvBufferSize,int sendBufferSize);
    private native int _getPort(long handle);
    private native boolean _handleValid(long handle);
    private native boolean _send(long handle, String jsonMsg, String attachments[]);
    private native boolean _sendDataForFile(long handle, String filename,byte[] data,int amount,int fileSize);
    
    /**
     * A snapshot of one deferred send: the JSON as a string and its own copy of the attachment
     * names, so later changes to the caller's array do not reach the queue.
     */
    public final class QueuedMessage
    {
        public String message;
        public String attachments[];
        
        public QueuedMessage( String message, String attachments[] )
        {
            this.message = message;
            // A null attachment array stays null rather than becoming empty.
            if( attachments != null )
            {
                int count = attachments.length;
                this.attachments = new String[count];
                for (int i = 0; i < count; i++ )
                {
                     this.attachments[i] = attachments[i];
                }
            }  
        }
    }
    
    /**
     * Streams one attachment file to the native layer. Each pass asks the manager to fill the
     * outer writeBuffer, checks the size it reports, waits out any receive in progress, and then
     * sends the block. It stops once the sent bytes reach the file size, or on any failure, which
     * closes the connection.
     */
    public final class AttachmentSender extends Thread
    {
        private IccConnection connection;
        private IccManager iccManager;
        private String filename;
        
        public AttachmentSender( IccManager man, String name, IccConnection conn )
        {
            iccManager = man;
            filename = name;
            connection = conn;
        }
        
        public void run()
        {
            // block max size is 8K
            GTInteger amount = new GTInteger(8 * 1024);
            // Both values are filled in by the manager; amount goes into the first call as 8192
            // and afterwards keeps whatever the manager last wrote.
            GTInteger filesize = new GTInteger(0);
            
            boolean succStatus = true;
            boolean isFirstBlock = true;
            int sentLen = 0;
            int fileLen = 0;
            GTLog.DBGPRINTF(16, TAG, "+ FileDataSenderThread: entering loop for <ELIDED>\n" );
            
            do
            {
                GTLog.DBGPRINTF(16, TAG, "+ FileDataSenderThread: fetching data\n" );
                
                if( sendingRouteToClient )
                {
                    GTLog.DBGPRINTF(16, TAG,"+ FileDataSenderThread: routing to service client listener\n");
                }
                else
                {
                    GTLog.DBGPRINTF(16, TAG,"+ FileDataSenderThread: routing to service listener\n");
                }             
                
                // Uses the outer instance's route flag and last sent request ID, which send and
                // its callers set.
                succStatus = iccManager.onReadyToSendAttachmentData(writeBuffer,amount,filename,filesize,sendingRouteToClient,isFirstBlock,lastSentRequestID);
                
                int amountRead = amount.getValue();
                
                GTLog.DBGPRINTF(16, TAG, "+ FileDataSenderThread: data size: " + amountRead + " bytes \n" );
                
                isFirstBlock = false;
                
                int curFileSize = filesize.getValue();
                
                // The first reported size becomes the expected length. A reported size of 0 leaves
                // it at 0, which ends the loop after one pass.
                if (fileLen == 0)
                    fileLen = curFileSize;

                // The size has to stay the same across blocks, be non-negative, and be at least
                // this block's length; for example, a 9,000-byte block from a file reported as
                // 8,000 bytes fails the transfer.
                if (fileLen != curFileSize)
                {
                    GTLog.DBGPRINTF(12, TAG, "+ FileDataSenderThread: file size has changed! was: " + fileLen + "now:" + curFileSize + "\n");
                    succStatus = false;
                }
                else if (curFileSize < 0)
                {
                    GTLog.DBGPRINTF(12, TAG, "+ FileDataSenderThread: error file size can not be negative\n");
                    succStatus = false;
                }
                else if (amountRead > curFileSize)
                {
                    GTLog.DBGPRINTF(12, TAG, "+ FileDataSenderThread: file size inconsistency error 0. byteWritten=" + amountRead + " fileSize=" + curFileSize + "\n");
                    succStatus = false;
                }
                
                if( succStatus )
                {
                    GTLog.DBGPRINTF(16, TAG, "+ FileDataSenderThread: sending data for <ELIDED>\n" );

                    if( !isClosed() )
                    {
                        // Blocks are held back while a message is arriving, by polling every
                        // SEND_WAIT milliseconds.
                        while( isReceiving() )
                        {
                            GTLog.DBGPRINTF(16, TAG, "+ FileDataSenderThread: receiving so wait 100ms\n" );
                            try
                            {
                                Thread.sleep(SEND_WAIT);
                            }
                            catch( Exception e )
                            {
                                // DO NOTHING
                            }
                        }

                        succStatus = _sendDataForFile(handle,filename,writeBuffer,amountRead,curFileSize);
                        // The count grows even when _sendDataForFile fails, but that failure still
                        // ends the loop through succStatus.
                        sentLen += amountRead;
                    }
                    else
                    {
                        GTLog.DBGPRINTF(16, TAG, "- FileDataSenderThread: connection closed\n" );
                        succStatus = false;
                    }

                }
                else
                {
                    GTLog.DBGPRINTF(12, TAG, "- FileDataSenderThread: FAILED TO SEND \n" );
                }
                
                // For example, with a 20,000-byte file the passes send 8,192, 8,192 and 3,616
                // bytes, and sentLen reaches 20,000 on the third pass.
                if( sentLen >= fileLen || !succStatus || isClosed() )
                {
                    break;
                }

            } while (true);
            if (succStatus == false)
            {
                GTLog.DBGPRINTF(12, TAG, "+ FileDataSenderThread: error sending data\n");
                // Any failure closes the connection, but the manager hears of it only if nothing
                // else closed the connection first.
                if (IccConnection.this.isClosed() == false)
                {
                    IccConnection.this.iccManager.onConnectionError(connection, connection.isClient, "error sending data");
                }
                IccConnection.this.close();
            }
            GTLog.DBGPRINTF(16, TAG, "- FileDataSenderThread: finished\n");
        }
    }
}
