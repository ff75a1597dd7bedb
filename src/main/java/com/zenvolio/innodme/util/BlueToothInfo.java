/*
 * Thin wrapper over the default Bluetooth adapter for switching it on or off and reading its
 * state; each query returns false, or null for the device list, when the device has no adapter.
 */
package com.zenvolio.innodme.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import java.util.Set;

public class BlueToothInfo {
    private BluetoothAdapter mBluetoothAdapter;
    
    public BlueToothInfo(Context ctx) {
    	createLooperIfNeeded();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    
    /**
     * Looper.prepare() throws if the thread already has a Looper, so it is only called when none
     * exists.
     */
    public void createLooperIfNeeded() {
    	if (Looper.myLooper() == null)
    		Looper.prepare();
    }
    
    public boolean disable() {
        if (mBluetoothAdapter != null)
            return mBluetoothAdapter.disable();

        return false;
    }

    public boolean enable() {
        if (mBluetoothAdapter != null)
            return mBluetoothAdapter.enable();

        return false;
    }
    
    /**
     * Starts discovery, then joins the bonded device names with commas; for example, two devices A
     * and B give "A,B" once the trailing comma is dropped, and no bonded devices gives a single
     * space.
     */
    public String getPairedDeviceList() {
        String rList = null;
        
        if (mBluetoothAdapter == null)
            return rList;
        
        StringBuilder list = new StringBuilder(64);
                
        Set<BluetoothDevice> pairedDevices = null;
        
        mBluetoothAdapter.startDiscovery();
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        
        for(BluetoothDevice bd : pairedDevices) {
        	list.append(bd.getName());
        	list.append(",");
        }
        
        if(list.length() > 0) {
        	list.deleteCharAt(list.length() - 1);
        	rList = list.toString();
        } else
        	rList = new String(" ");
        	        
        return rList;
    }
    
    /**
     * True whenever an adapter exists, whether or not it is switched on.
     */
    public boolean isAttached() {
        if (mBluetoothAdapter != null)
            return true;
    
        return false;
    }
    
    public boolean isDiscoverable() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
            return true;

        return false;
    }

    public boolean isEnabled() {
        if (mBluetoothAdapter != null)
            return mBluetoothAdapter.isEnabled();

        return false;
    }

}
