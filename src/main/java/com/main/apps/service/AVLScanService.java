/*
 * Runs antivirus engine scans when AVLScanner asks through the IAVLScanService binder, and relays
 * the engine's progress callbacks to a single remote IScanListener. Binder calls arrive on binder
 * threads, and each is turned into a Handler message. Because of this, the AVLEngine calls in
 * handleMessage run one at a time, in order, on the main thread where onCreate built the handler.
 * The listener set through setScanListener is shared by every callback, and a callback is skipped
 * while the listener is null.
 */
package com.main.apps.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.avl.engine.AVLEngine;
import com.avl.engine.AVLScanListener;

import java.util.List;

public class AVLScanService extends Service implements AVLScanListener, Handler.Callback {
    /**
     * Message codes used only by mHandler inside this service; they differ from AVLScanner's TASK_
     * values.
     */
    private static final int AVL_FASTSCAN = 0;
    private static final int AVL_DEEPSCAN = 1;
    private static final int AVL_SDSCAN = 2;
    private static final int AVL_STOPSCAN = 3;
    Handler mHandler = null;
    /**
     * Holds a single remote listener; a later setScanListener replaces the earlier one, and it
     * stays set after a scan ends.
     */
    IScanListener mIScanListener = null;

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(this);
    }

    /**
     * Each method only queues work and returns at once; the int results are always 0 and do not
     * tell whether a scan started.
     */
    IAVLScanService.Stub mIBinder = new IAVLScanService.Stub() {
        @Override
        public void stopScan(boolean bShowResult) throws RemoteException {
            AVLstopScan(bShowResult);
        }

        @Override
        public void setScanListener(IScanListener iScanListener) throws RemoteException {
            mIScanListener = iScanListener;
        }

        @Override
        public int sdScan(List<String> sdList) throws RemoteException {
            AVLsdScan(sdList);
            return 0;
        }

        @Override
        public int fsatScan() throws RemoteException {
            AVLfastScan();
            return 0;
        }

        @Override
        public int deepScan() throws RemoteException {
            AVLdeepScan();
            return 0;
        }
    };

    private void AVLfastScan() {
        mHandler.sendEmptyMessage(AVL_FASTSCAN);
    }

    private void AVLdeepScan() {
        mHandler.sendEmptyMessage(AVL_DEEPSCAN);
    }

    private void AVLsdScan(List<String> sdlist) {
        // The path list travels in msg.obj, which works because the Handler is in the same
        // process; handleMessage casts it back to List<String>.
        Message msg = mHandler.obtainMessage();
        msg.obj = sdlist;
        msg.what = AVL_SDSCAN;
        mHandler.sendMessage(msg);
    }

    private void AVLstopScan(boolean bShowResult) {
        Message msg = mHandler.obtainMessage();
        // bShowResult is autoboxed to Boolean for msg.obj and unboxed by the cast in
        // handleMessage.
        msg.obj = bShowResult;
        msg.what = AVL_STOPSCAN;
        mHandler.sendMessage(msg);
    }

    /**
     * Returning false lets the plain Handler also run its own handleMessage, which does nothing
     * here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case AVL_FASTSCAN:
                // The service is passed both as the Context and as the AVLScanListener that
                // receives engine callbacks.
                AVLEngine.FastScan(this, this, 1);
                break;
            case AVL_DEEPSCAN:
                AVLEngine.DeepScan(this, this);
                break;
            case AVL_SDSCAN:
                List<String> sdList = (List<String>) msg.obj;
                AVLEngine.SDCardScan(this, this, sdList);
                break;
            case AVL_STOPSCAN:
                boolean bShowResult = (boolean) msg.obj;
                // The show-result flag is set before StopScan is called.
                AVLEngine.setStopToResult(bShowResult);
                AVLEngine.StopScan(this);
                break;
        }
        return false;
    }

    /**
     * Each engine callback is relayed as it arrives; a RemoteException, for example from a dead
     * client process, is printed and not rethrown to the engine.
     */
    @Override
    public void ScanCount(int Count) {
        if (mIScanListener != null) {
            try {
                mIScanListener.ScanCount(Count);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ScanFinished() {
        if (mIScanListener != null) {
            try {
                mIScanListener.ScanFinished();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ScanSingleEnd(int result, String VirusName, String pkgName, String sampleName) {
        if (mIScanListener != null) {
            try {
                mIScanListener.ScanSingleEnd(result,VirusName,pkgName,sampleName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ScanSingleIng(String Appname, String pkgName, String FilePath) {
        if (mIScanListener != null) {
            try {
                mIScanListener.ScanSingleIng(Appname,pkgName,FilePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ScanStart() {
        if (mIScanListener != null) {
            try {
                mIScanListener.ScanStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ScanStop() {
        if (mIScanListener != null) {
            try {
                mIScanListener.ScanStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCrash() {
        if (mIScanListener != null) {
            try {
                mIScanListener.onCrash();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, START_STICKY, startId);
    }
}
