// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): the settings service.
// Initialising it tells the registered listeners that initialisation is complete.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public class djj {
    private final List<dkn> listeners = new ArrayList<>();

    /** Registers an initialisation listener. */
    public void a(dkn listener) {
        listeners.add(listener);
    }

    /** Sets the mediation adapter creator; the stand-in has no adapters. */
    public void a(iv adapterCreator) {
    }

    /** Initialises the SDK. */
    public void a() throws RemoteException {
        for (dkn listener : listeners) listener.a();
        listeners.clear();
    }

    /** Opens the debug menu for the given ad unit; the stand-in has none. */
    public void a(String adUnitId, IObjectWrapper debugAction) {
    }

    /** Sets the request configuration. */
    public void a(RequestConfigurationParcel configuration) throws RemoteException {
    }
}
