/*
 * Fetches a device id from another app by binding to its service, calling getDeviceId through the
 * IDeviceIDInterface binder, unbinding, and reporting the object to a listener with an error flag.
 * A single shared instance holds one current connection and one listener, and each accepted
 * request replaces both. requestDeviceId itself never calls the listener; the result arrives later
 * through the connection callbacks, after a successful bind.
 */
package com.solmetro.gt.deviceid.consumer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.deviceid.provider.IDeviceIDInterface;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class DeviceIDConsumer {
    private static final String TAG =  "GTDeviceID::DeviceIDConsumer::";
    private static DeviceIDConsumer _instance = null;
    private ServiceConnection mServiceConnection = null;
    private IDeviceIDInterface mDeviceIDService;
    private DeviceIDConsumerListener mDeviceIDConsumerListener;
    /**
     * This object is handed to the listener. It starts as an empty id with status 0, and a failure
     * report carries whatever the last successful fetch left here.
     */
    private BBDDeviceIDObject mDeviceIDObject = new BBDDeviceIDObject("",0);

    private DeviceIDConsumer() {

    }

    public static synchronized DeviceIDConsumer getInstance() {
        if (_instance == null) {
            _instance = new DeviceIDConsumer();
        }
        return _instance;
    }

    /**
     * Each call builds a new connection, but the local variable shadows the field, so the caller
     * must store it, as requestDeviceId does.
     */
    public ServiceConnection getServiceConnection(){

        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName component, IBinder binder) {
                GTLog.DBGPRINTF(16, TAG+ "onServiceConnected \n"   );
                // request the deviceID from provider service when service is bound
                mDeviceIDService = IDeviceIDInterface.Stub.asInterface(binder);
                try {
                    mDeviceIDObject = mDeviceIDService.getDeviceId();
                    // The connection is released before the listener runs, so a new request made
                    // from onResult finds no current connection to unbind.
                    releaseServiceConnection(this);
                    GTLog.DBGPRINTF(16, TAG+ "onServiceConnected DeviceId :" + mDeviceIDObject.getDeviceId() +" Status : " + mDeviceIDObject.getDeviceIdStatus() );
                    //return result to the control
                    mDeviceIDConsumerListener.onResult(mDeviceIDObject,false);
                } catch (RemoteException | RuntimeException e){
                    GTLog.DBGPRINTF(16, TAG+ "onServiceConnected Exception!!! \n"   );
                    e.printStackTrace();
                    // This is the failure path for a binder error or a runtime error such as a
                    // null reply; the listener receives the error flag set to true.
                    releaseServiceConnection(this);
                    //return result to the control and indicate failure so it may proceed to next provider
                    mDeviceIDConsumerListener.onResult(mDeviceIDObject,true);
                }
            }
            @Override
            public void onServiceDisconnected(ComponentName component) {
                // A disconnect on its own does not notify the listener; only a connect, a null
                // binding or a dead binding does.
                GTLog.DBGPRINTF(16, TAG+ "onServiceDisconnected \n"   );
            }
            @Override
            public void onNullBinding(ComponentName component) {
                // No onServiceConnected follows: report failure so the search goes on to the next provider
                releaseServiceConnection(this);
                mDeviceIDConsumerListener.onResult(mDeviceIDObject,true);
            }
            @Override
            public void onBindingDied(ComponentName component) {
                // A dead binding is reported the same way as a null binding.
                onNullBinding(component);
            }
        };
        return mServiceConnection;
    }

    private void releaseServiceConnection(ServiceConnection connection) {
        // The identity check unbinds only the current connection, so a connection that
        // requestDeviceId has already replaced and unbound is not unbound a second time.
        if (mServiceConnection == connection) {
            mServiceConnection = null;
            GTBaseContext.getInstance().getApplicationContext().unbindService(connection);
        }
    }

    public boolean requestDeviceId(DeviceIDConsumerListener client, String packageName, String componentName) {


        Context ctx = GTBaseContext.getInstance().getApplicationContext();
        if (ctx == null) {
            throw new RuntimeException("context not set");
        }

        // A null listener or an empty package name returns false without binding; componentName is
        // not checked.
        if((client == null) || (packageName == null) || (packageName.length() <= 0)) {
            return false;
        }
        mDeviceIDConsumerListener = client;
        Intent intent = new Intent();
        intent.setClassName(packageName, componentName);

        // A connection left over from an earlier request is unbound before its replacement is
        // stored.
        if (mServiceConnection != null) {
            GTBaseContext.getInstance().getApplicationContext().unbindService(mServiceConnection);
        }
        mServiceConnection = getServiceConnection();

        GTLog.DBGPRINTF(16, TAG+ "BIND SERVICE to " + packageName + "\n"  );
        // After a failed bind no callback will follow, so the field is cleared and false tells the
        // caller not to wait.
        if (!GTBaseContext.getInstance().getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            GTLog.DBGPRINTF(12, TAG+ "BIND SERVICE to " + packageName + " FAILED \n"  );
            mServiceConnection = null;
            return false;
        }
        GTLog.DBGPRINTF(16, TAG+ " BIND SERVICE to " + packageName + " SUCCESS \n" );
        return true;
    }
}
