/*
 * Finds a device id through a state machine. It first reads the stored id, then asks other
 * provider apps through bound services, and as a last step generates a new id, which it stores and
 * broadcasts to those providers. Each step runs in an AsyncTask whose onPostExecute sets the next
 * state and calls processState again, and all these steps share mState and mProviderCount. A found
 * id is saved with DeviceIDStore and handed to the caller through doDeviceIDCallback, while an
 * empty id is never stored.
 */
package com.solmetro.gt.deviceid.control;

import android.content.Intent;
import android.os.AsyncTask;

import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.deviceid.algorithm.ProviderObject;
import com.solmetro.gt.deviceid.algorithm.ProviderSelectorAlgorithm;
import com.solmetro.gt.deviceid.broadcastreceiver.DeviceIDReceiver;
import com.solmetro.gt.deviceid.consumer.DeviceIDConsumer;
import com.solmetro.gt.deviceid.consumer.DeviceIDConsumerListener;
import com.solmetro.gt.deviceid.crypto.DeviceIdGenerator;
import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;
import com.solmetro.gt.deviceid.storage.DeviceIDStore;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceIDControlImpl_Android_BBDDeviceID extends DeviceIDControlImpl_Android_Base {
    public static final String TAG = "GTDeviceID::DeviceIDControlImpl::";
    private static final String BROADCAST_ID_ACTION = "com.garrobex.bbd.intent.action.ACTION_ID_BROADCAST";
    private static final String DEVICE_ID_INTENT_OBJECT = "DeviceIDObject";

    /**
     * Number of potential providers found in this run's search. doObtainDeviceID resets it to 0,
     * so a stored id never triggers a broadcast and a generated id is broadcast only after a
     * search has found providers.
     */
    private int mProviderCount;

    public enum STATE {
        STATE_INIT,
        STATE_STORED,
        STATE_SEARCHING,
        STATE_CALCULATING,
        STATE_WAITING
    }

    private STATE mState;

    public DeviceIDControlImpl_Android_BBDDeviceID(){

        setState(STATE.STATE_INIT);
    }

    private void setState(STATE state) {
        mState = state;
    }

    /**
     * When this is true, calculation is skipped and the machine rests in STATE_WAITING with no
     * callback; after that, only updateBroadcastedDeviceID in this class delivers an id.
     */
    public boolean canEnterWaitingState() {
        return DeviceIdGenerator.hasRegisteredForDeviceID();
    }

    private void processState() {
        switch (mState) {
            case STATE_INIT:
            // Both states re-read storage, so triggering again after an id has been stored returns
            // the stored value.
            case STATE_STORED:
                if (mState == STATE.STATE_INIT) {
                    GTLog.DBGPRINTF(16,TAG + "processState() STATE_INIT \n");
                } else {
                    GTLog.DBGPRINTF(16,TAG + "processState() STATE_STORED \n");
                }
                // read the stored deviceId; if there is none, move on to searching providers
                new CheckStorageTask().execute();
                break;
            case STATE_SEARCHING:
                GTLog.DBGPRINTF(16,TAG + "processState() STATE_SEARCHING \n");
                List<ProviderObject> searchList = new ProviderSelectorAlgorithm().getPotentialProviders();
                // For example, with no potential providers the count is 0 and the machine moves
                // straight to calculating within this same call.
                mProviderCount = searchList.size();
                if (mProviderCount>0) {
                        new SearchProvidersTask().execute(searchList);
                } else {
                    GTLog.DBGPRINTF(16,TAG + "ProcessState STATE_SEARCHING No other BBD Apps to search for DeviceID \n setState - STATE_CALCULATING \n");
                    setState(STATE.STATE_CALCULATING);
                    processState();
                }
                break;
            case STATE_CALCULATING:
                if (canEnterWaitingState()) {
                    setState(STATE.STATE_WAITING);
                } else {
                    GTLog.DBGPRINTF(16,TAG + "processState() STATE_CALCULATING \n");
                    // generate a new deviceId
                    new CalculatingDeviceIdTask().execute();
                }
                break;
            case STATE_WAITING:
                GTLog.DBGPRINTF(16,TAG + "processState() STATE_WAITING \n");
                break;
        }
    }

    @Override
    public void doObtainDeviceID() {
        // The count is reset before each run so that the broadcast decision never depends on an
        // earlier search.
        mProviderCount = 0;
        processState();
    }

    @Override
    public void deleteBBDDeviceID() {

        new DeviceIDStore().removeDeviceIdFromSharedPref();
    }

    @Override
    public  void updateBroadcastedDeviceID(String deviceId, DeviceIDReceiver receiver) {
        GTLog.DBGPRINTF(16,TAG + "updateBroadcastedDeviceID" + deviceId +"\n");
        // An empty id is not stored and produces no callback, but the receiver is unregistered
        // either way.
        if(!deviceId.isEmpty()) {
            // The second argument records where the id came from plus the current time in
            // milliseconds; the other paths use "Generated" or the provider's package name in this
            // place.
            String storage = "DeviceID Broadcasted " + System.currentTimeMillis();
            new DeviceIDStore().storeDeviceIdToSharedPref(deviceId, storage);
            setState(STATE.STATE_STORED);
            doDeviceIDCallback(deviceId);
        }
        GTBaseContext.getInstance().getApplicationContext().unregisterReceiver(receiver);
    }

    /*Broadcasts the generated deviceId to other potential consumers*/
    private void sendDeviceIDBroadcast(String deviceId){
        GTLog.DBGPRINTF(16,TAG + "sendDeviceIDBroadcast" + deviceId + "\n");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ID_ACTION);
        BBDDeviceIDObject dIDObject = new BBDDeviceIDObject(deviceId,1001);
        broadcastIntent.putExtra(DEVICE_ID_INTENT_OBJECT,dIDObject);
        // The same intent is re-targeted with setPackage and sent once per potential provider, so
        // each provider gets its own explicit broadcast.
        for (ProviderObject provider : new ProviderSelectorAlgorithm().getPotentialProviders()) {
            broadcastIntent.setPackage(provider.getPackageName());
            GTBaseContext.getInstance().getApplicationContext().sendBroadcast(broadcastIntent);
        }
    }


    public class CalculatingDeviceIdTask extends AsyncTask<Void, String, String> {
        @Override
        public String doInBackground(Void... params) {
            GTLog.DBGPRINTF(16,TAG + "CalculatingDeviceIDAsyncTask DeviceId Generated \n");
            DeviceIdGenerator gen = new DeviceIdGenerator();
            BBDDeviceIDObject devObject = gen.generateDeviceId();
            String deviceId =  devObject.getDeviceId();
            return deviceId;
        }

        @Override
        public void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);
            // An empty generated id leaves the state at STATE_CALCULATING, with nothing stored and
            // no callback.
            if(!deviceId.isEmpty()) {
                //Store it internally for reuse
                String storage = "Generated " + System.currentTimeMillis();
                new DeviceIDStore().storeDeviceIdToSharedPref(deviceId, storage);
                setState(STATE.STATE_STORED);

                // before returning the callback, determine if the calculated Id needs to be broadcasted to other potential consumers.
                if (mProviderCount>0) {
                    sendDeviceIDBroadcast(deviceId);
                }

                doDeviceIDCallback(deviceId);
            }
        }
    }

    public class CheckStorageTask extends AsyncTask<Void, String , String> {
        @Override
        public String doInBackground(Void... params) {
            DeviceIDStore deviceIDStore = new DeviceIDStore();
            return deviceIDStore.readDeviceIdFromSharedPref();
        }

        @Override
        public void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);

            // Empty storage leads on to the provider search, while a stored id ends the run.
            if(!deviceId.isEmpty()) {
                GTLog.DBGPRINTF(16,TAG + "CheckStorageAsyncTask DeviceId Stored \n");
                setState(STATE.STATE_STORED);
                doDeviceIDCallback(deviceId);
            } else {
                GTLog.DBGPRINTF(16,TAG + "CheckStorageAsyncTask No DeviceId locally stored processNextState STATE_SEARCHING \n");
                setState(STATE.STATE_SEARCHING);
                processState();
            }
        }
    }


    /**
     * Asks providers one at a time on the worker thread. After each bind it blocks until the
     * consumer's callback runs on another thread and hands over the object through pendingResult.
     */
    public class SearchProvidersTask extends AsyncTask<List<ProviderObject>,Void,Void> implements DeviceIDConsumerListener {

        private String providerPackage;
        /**
         * Set by onResult and read in the wait loop, both while holding pendingResult's lock; it
         * also covers a callback that arrives before the wait begins.
         */
        private boolean callbackReceived = false;
        public BBDDeviceIDObject result;
        /**
         * This is both the slot for the delivered object and the lock the search waits on;
         * onResult ignores callbacks while it is null.
         */
        private AtomicReference<BBDDeviceIDObject> pendingResult;

        @Override
        public Void doInBackground(List<ProviderObject>... params) {
            return searchProviders(params);
        }

        public Void searchProviders(List<ProviderObject>... params) {
            String servicePackage;
            String serviceComponent;
            DeviceIDConsumer consumer;
            List<ProviderObject> searchList = params[0];
            result = new BBDDeviceIDObject("",0);
            providerPackage = "";
            int listSize = searchList.size();
            GTLog.DBGPRINTF(16,TAG + "SearchingProvidersAsyncTask: Number Providers = "+ listSize +"\n");

            for(int i = 0;i<listSize;i++) {
                servicePackage = searchList.get(i).getPackageName();
                // Cannot use the device ID calculated locally
                if ( ! servicePackage.equals(GTBaseContext.getInstance().getApplicationContext().getPackageName()) ) {
                    serviceComponent = searchList.get(i).getComponentName();
                    GTLog.DBGPRINTF(16,TAG + "SearchingProvidersAsyncTask retrieving DeviceId from  " + servicePackage + " using Service " + serviceComponent + "\n");

                    // It is created once and reused across providers, starting with the current
                    // result; it is dropped after a failed bind and recreated for the next
                    // provider.
                    if (pendingResult==null) {
                        pendingResult = new AtomicReference<BBDDeviceIDObject>(result);
                    }
                    callbackReceived =false;

                    consumer = DeviceIDConsumer.getInstance();

                    // Wait only when the bind succeeded, since a failed bind brings no callback
                    // and waiting would block forever.
                    if (consumer.requestDeviceId(this,servicePackage,serviceComponent)){
                        synchronized(pendingResult) {
                            try {
                                // The loop re-checks the flag so that a spurious wakeup does not
                                // end the wait early.
                                while (!callbackReceived) {
                                    pendingResult.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // take the result delivered by the consumer callback
                            result = pendingResult.get();
                            pendingResult.set(null);

                            // The consumer's error flag is not consulted: a provider counts as
                            // found only when its id is non-empty, and the first such provider in
                            // list order ends the search.
                            if (!result.getDeviceId().isEmpty()) {
                                providerPackage = servicePackage;
                                break;
                            }
                        }
                    } else {
                        result = new BBDDeviceIDObject("",0);
                        pendingResult = null;
                    }
                }
            }
          return null;
        }

        @Override
        public void onPostExecute(Void value) {
            // Runs on the main thread after the search, and the provider package recorded during
            // the search becomes part of the storage label.
            String deviceId = result.getDeviceId();
            if(!deviceId.isEmpty()) {
                GTLog.DBGPRINTF(16,TAG + "SearchingProvidersAsyncTask DeviceId Retrieved \n");
                //Store it internally for reuse
                String storage = providerPackage + " " + System.currentTimeMillis();
                new DeviceIDStore().storeDeviceIdToSharedPref(deviceId, storage);
                setState(STATE.STATE_STORED);
                doDeviceIDCallback(deviceId);
            }else {
                GTLog.DBGPRINTF(16,TAG + "SearchingProvidersAsyncTask No DeviceId Retrieved processNextState - STATE_CALCULATING \n");
                setState(STATE.STATE_CALCULATING);
                processState();
            }
        }

        @Override
        public void onResult(BBDDeviceIDObject dID,boolean error) {
            //Callback from the DeviceIDConsumer; wakes up the waiting search
            if (pendingResult!=null) {
                synchronized (pendingResult) {
                    callbackReceived = true;
                    pendingResult.set(dID);
                    pendingResult.notify();
                }
            }
        }
    }
}
