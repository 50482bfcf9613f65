/*
 * Stand-in for com.sunmi.electronicscaleservice.ScaleCallback, the AIDL callback of Sunmi's scale
 * service (vendor SDK, not served by any registry). Only what S2ScalesLinker uses: the Stub that
 * receives getData(weight, unit, status). See ScaleManager for what the values mean here.
 */
package com.sunmi.electronicscaleservice;

import android.os.RemoteException;

public interface ScaleCallback {

    void getData(int weight, int unit, int status) throws RemoteException;

    abstract class Stub implements ScaleCallback {
    }
}
