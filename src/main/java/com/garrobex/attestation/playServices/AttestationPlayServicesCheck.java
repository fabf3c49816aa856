/*
 * Hands out one shared checker, built on the first getInstance call. That call looks up a provider
 * class by name at run time and calls its static no-argument method to obtain the
 * AttestationPlayServices implementation. isPlayServicesAvailable passes the call on to that
 * implementation, or answers false when loading failed and the field stayed null.
 */
package com.garrobex.attestation.playServices;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class AttestationPlayServicesCheck {
    private static AttestationPlayServicesCheck instance;
    private AttestationPlayServices implementation = null;
    
    private AttestationPlayServicesCheck() {
    }
    
    public static AttestationPlayServicesCheck getInstance() {
        if( instance == null ) {
            instance = new AttestationPlayServicesCheck();
            instance.tryLoadImplementation();
        }
        return instance;
    }
    
    private void setCheckImplementation( AttestationPlayServices implementation_ ) {
        implementation = implementation_;
    }
    
    private void tryLoadImplementation(){
        try {
            String IMPL_CLASS_NAME = "com.garrobex.attestation.impl.ImplementationProvider";
            ClassLoader cl = AttestationPlayServicesCheck.class.getClassLoader();
            Class implementationProviderClass = cl.loadClass( IMPL_CLASS_NAME );
            Method m = implementationProviderClass.getMethod(
                    "getAttestationPlayServicesCheck"
                    );
            // invoke with a null receiver works only for a static method; an instance method
            // throws here and lands in the catch.
            AttestationPlayServices implementation = (AttestationPlayServices) m.invoke( null );
            if( implementation == null) {
                throw new IllegalStateException( "implementation for AttestationPlayServicesCheck not found" );
            }
            setCheckImplementation(implementation);
        } catch (Exception e) {
            // Any failure, including a missing class or a null result, is logged and leaves
            // implementation null; getInstance never retries because instance is already set.
            Log.e( "SNETAPI", "no AttestationPlayServicesCheck impl found"  );
        }
    }

    public boolean isPlayServicesAvailable( Context context ) {
        if( implementation != null ) {
            return implementation.isPlayServicesAvailable(context );
        }
        return false;
    }
}
