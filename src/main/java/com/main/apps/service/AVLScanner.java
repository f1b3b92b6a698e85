/*
 * Starts and binds AVLScanService, then forwards scan requests to it over IAVLScanService. A
 * request made before the connection is up is stored in mTask, along with sdList or mShowResult,
 * and a bind is issued. onServiceConnected then calls the same public method again, and this time
 * it takes the connected branch. Before each scan the stored IScanListener is handed to the
 * service, and stopScan ends by unbinding and stopping the service.
 */
package com.main.apps.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.List;

public class AVLScanner {
    Context mContext = null;
    AVLScannerServiceConnection asServiceConnection;
    IAVLScanService iScanService = null;
    Intent mIntent;

    /**
     * mIsBind follows the bindService result. mIsConnected turns true only in onServiceConnected,
     * so requests made in between are queued rather than sent.
     */
    private boolean mIsBind = false;
    private boolean mIsConnected = false;
    IScanListener mIScanListener;
    List<String> sdList;
    static final int TASK_FASTSCAN = 1;
    static final int TASK_DEEPSCAN = 2;
    static final int TASK_SDSCAN = 3;
    static final int TASK_STOPSCAN = 4;
    /**
     * Only one pending request is kept: a second call before the connection completes overwrites
     * the first. The value is not cleared after it is replayed.
     */
    int mTask = -1;
    private boolean mShowResult;

    public AVLScanner(Context context) {
        mContext = context;

        mIntent = new Intent(mContext, AVLScanService.class);
        asServiceConnection = new AVLScannerServiceConnection();
    }

    /**
     * The service is started before it is bound, so it keeps running until doUnbindService both
     * unbinds and stops it. The mIsBind check prevents a second bind while one is pending. Bind
     * and unbind both use the application context, so the connection is released on the same
     * Context that registered it.
     */
    private void doBindService() {
        if (mContext != null && !mIsBind) {
            mContext.startService(mIntent);
            mIsBind = mContext.getApplicationContext().bindService(mIntent, asServiceConnection, mContext.BIND_AUTO_CREATE);
        }
    }

    private void doUnbindService() {
        if (mIsBind && mContext != null) {
            // Detach our existing connection.
            mContext.getApplicationContext().unbindService(asServiceConnection);
            // Stop Service
            mContext.stopService(mIntent);

            mIsBind = false;
            mIsConnected = false;
        }
    }

    /**
     * Only stored here; the listener reaches the service at the next scan call.
     */
    public void setIScanListener(IScanListener iScanListener) {
        mIScanListener = iScanListener;
    }

    /**
     * All request methods return 0 in every case, and a RemoteException is printed and swallowed.
     */
    public int fastScan() {
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    // The listener is set first so this scan's callbacks reach it.
                    iScanService.setScanListener(mIScanListener);
                    iScanService.fsatScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mTask = TASK_FASTSCAN;
            doBindService();
        }
        return 0;
    }

    public int deepScan() {
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    iScanService.setScanListener(mIScanListener);
                    iScanService.deepScan();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            mTask = TASK_DEEPSCAN;
            doBindService();
        }
        return 0;
    }

    public int sdScan(List<String> _sdList) {
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    iScanService.setScanListener(mIScanListener);
                    iScanService.sdScan(_sdList);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The list is held by reference until the connection replays the request.
            sdList = _sdList;
            mTask = TASK_SDSCAN;
            doBindService();
        }
        return 0;
    }

    public int stopScan() {
        return stopScan(false);
    }

    /**
     * When connected, the stop is sent and the service is unbound and stopped at once. When not
     * connected, the service is bound only to deliver the stop, and the replay then unbinds it.
     */
    public int stopScan(boolean bShowResult) {
        if (mIsConnected) {
            if (iScanService != null) {
                try {
                    iScanService.stopScan(bShowResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            doUnbindService();
        } else {
            mShowResult = bShowResult;
            mTask = TASK_STOPSCAN;
            doBindService();
        }
        return 0;
    }

    class AVLScannerServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            mIsConnected = true;
            iScanService = IAVLScanService.Stub.asInterface(boundService);

            // Replays the request stored while disconnected; -1 means nothing is pending and
            // matches no case.
            switch (mTask) {
                case TASK_FASTSCAN:
                    fastScan();
                    break;
                case TASK_DEEPSCAN:
                    deepScan();
                    break;
                case TASK_SDSCAN:
                    sdScan(sdList);
                    break;
                case TASK_STOPSCAN:
                    stopScan(mShowResult);
                    break;
            }
        }

        /**
         * Resets the binding state so the next request binds again, then shows a Toast.
         */
        public void onServiceDisconnected(ComponentName className) {
            doUnbindService();
            mIsConnected = false;
            iScanService = null;
            Toast.makeText(mContext, "ScanService Disconnected!", Toast.LENGTH_LONG).show();
        }
    }
}
