// Stand-in for the container SDK: the device-id provider service of other container apps (AIDL).
// None is here, so a bound binder is never a provider.
package com.solmetro.gt.deviceid.provider;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceIDInterface extends IInterface {
    BBDDeviceIDObject getDeviceId() throws RemoteException;

    abstract class Stub {
        public static IDeviceIDInterface asInterface(IBinder binder) {
            return new IDeviceIDInterface() {
                @Override
                public BBDDeviceIDObject getDeviceId() throws RemoteException {
                    throw new RemoteException("no device id provider");
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
