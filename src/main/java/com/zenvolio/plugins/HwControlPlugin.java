/*
 * Reads and toggles WLAN, GPS and Bluetooth state for management node paths. ipthExec and ipthGet
 * compare the path against fixed strings inside a do-while(false) block, where each matched branch
 * sets the result and breaks, and falling through yields IPTH_HAL_INVALID_PARAMETER. The hardware
 * helpers are created lazily on first use and kept in static fields, so every instance and every
 * call shares them. Exceptions, including ones from the Bluetooth and GPS helper constructors, are
 * caught and turned into IPTH_HAL_ERR.
 */
package com.zenvolio.plugins;

import android.content.Context;

import com.zenvolio.innodme.dev.InnoIdevHandler;
import com.zenvolio.innodme.util.BlueToothInfo;
import com.zenvolio.innodme.util.GpsInfo;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;
import com.zenvolio.innodme.util.WifiInfo;

public class HwControlPlugin extends InnoIdevHandler implements PseudoSingleton {
    private static String LOG_TAG = "HwControlPlugin";
    private static HwControlPlugin thisObj = null;

    /**
     * Static, so the helpers outlive resetInstance and keep the context they were created with;
     * each stays null until its lazy initializer succeeds.
     */
    static WifiInfo mWiFiHandle = null;
    static BlueToothInfo mBTHandle = null;
    static GpsInfo mGpsHandle = null;

    /**
     * Only the WiFi helper catches constructor failures here; it then returns null, the caller
     * reports IPTH_HAL_ERR, and the next call retries.
     */
    private WifiInfo lazyInitWiFi() {
        if (mWiFiHandle == null) {
            try {
                mWiFiHandle = new WifiInfo(envCtx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mWiFiHandle;
    }

    private BlueToothInfo lazyInitBlueTooth() {
        if (mBTHandle == null) {
            // Construction exceptions are not caught here and propagate to the catch in ipthExec
            // or ipthGet.
            mBTHandle = new BlueToothInfo(envCtx);
        }
        return mBTHandle;
    }

    private GpsInfo lazyInitGps() {
        if (mGpsHandle == null) {
            mGpsHandle = new GpsInfo(envCtx);
        }
        return mGpsHandle;
    }

    @Override
    public PseudoSingleton getInstance() {
        return null;
    }

    @Override
    public PseudoSingleton getInstanceWithContext(Context context) {
        // The first call with a non-null context makes this object the shared instance and stores
        // its context for the lazy initializers; later calls return that first object.
        if (thisObj == null && context != null) {
            this.envCtx = context;
            thisObj = this;
        }
        return thisObj;
    }

    @Override
    public String ipthAdd(String nodeName, String nodeValue) {
        return "IPTH_HAL_NOT_SUPPORTED";
    }

    @Override
    public String ipthDelete(String nodeName) {
        return "IPTH_HAL_NOT_SUPPORTED";
    }

    @Override
    public String ipthExec(String nodeName, String correlator) {
        // The do-while(false) runs once and lets each matched path break straight to the return.
        String ret = null;
        try {
            do {
                if (nodeName.compareTo("/WLAN/Operations/Enable") == 0) {
                    if (lazyInitWiFi() != null) {
                        // Whatever enable returns is converted to text with String.valueOf and
                        // returned as the result.
                        ret = String.valueOf(mWiFiHandle.enable());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/WLAN/Operations/Disable") == 0) {
                    if (lazyInitWiFi() != null) {
                        ret = String.valueOf(mWiFiHandle.disable());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/GPS/Operations/Enable") == 0) {
                    if (lazyInitGps() != null) {
                        ret = String.valueOf(mGpsHandle.enable());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/GPS/Operations/Disable") == 0) {
                    if (lazyInitGps() != null) {
                        ret = String.valueOf(mGpsHandle.disable());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/GPS/Operations/Ext/RefreshLocation") == 0) {
                    if (lazyInitGps() != null) {
                        // Returns the helper's location string directly rather than a status.
                        ret = mGpsHandle.getLatLong();
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/Bluetooth/Operations/Enable") == 0) {
                    if (lazyInitBlueTooth() != null) {
                        ret = String.valueOf(mBTHandle.enable());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/Bluetooth/Operations/Disable") == 0) {
                    if (lazyInitBlueTooth() != null) {
                        ret = String.valueOf(mBTHandle.disable());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/Bluetooth/Operations/Ext/EnableDiscoveryMode") == 0) {
                    // Discovery mode can be read through /Bluetooth/Ext/DiscMode in ipthGet but
                    // not changed here, so both operations report not supported.
                    ret = "IPTH_HAL_NOT_SUPPORTED";
                    break;
                }

                if (nodeName.compareTo("/Bluetooth/Operations/Ext/DisableDiscoveryMode") == 0) {
                    ret = "IPTH_HAL_NOT_SUPPORTED";
                    break;
                }

                // Reached only when no path matched.
                ret = "IPTH_HAL_INVALID_PARAMETER";
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "IPTH_HAL_ERR";
        }
        return ret;
    }

    @Override
    public String ipthGet(String nodeName) {
        // Logging is skipped for null, but the first compareTo then throws and the call returns
        // IPTH_HAL_ERR.
        if (nodeName != null) {
            Log.i(LOG_TAG, "received id is: " + nodeName);
        }

        String ret = null;
        try {
            do {
                if (nodeName.compareTo("/WLAN/Enabled") == 0) {
                    WifiInfo info = lazyInitWiFi();
                    if (info != null) {
                        ret = String.valueOf(info.isEnabled());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/GPS/Enabled") == 0) {
                    if (lazyInitGps() != null) {
                        ret = String.valueOf(mGpsHandle.isEnabled());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/GPS/Ext/Status") == 0) {
                    // Matched but leaves ret null, so this path returns null rather than an error
                    // code.
                    break;
                }

                if (nodeName.compareTo("/Bluetooth/Enabled") == 0) {
                    if (lazyInitBlueTooth() != null) {
                        ret = String.valueOf(mBTHandle.isEnabled());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/Bluetooth/Ext/PairedDeviceList") == 0) {
                    if (lazyInitBlueTooth() != null) {
                        ret = mBTHandle.getPairedDeviceList();
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                if (nodeName.compareTo("/Bluetooth/Ext/DiscMode") == 0) {
                    if (lazyInitBlueTooth() != null) {
                        ret = String.valueOf(mBTHandle.isDiscoverable());
                    } else {
                        ret = "IPTH_HAL_ERR";
                    }
                    break;
                }

                ret = "IPTH_HAL_INVALID_PARAMETER";
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
            ret = "IPTH_HAL_ERR";
        }
        return ret;
    }

    @Override
    public String ipthReplace(String nodeName, String nodeValue) {
        return null;
    }

    @Override
    public void resetInstance() {
        thisObj = null;
    }
}
