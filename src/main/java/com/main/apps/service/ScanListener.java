/*
 * Adapts a local AVLScanListener to the IScanListener binder interface that AVLScanService calls
 * back. Each binder method packs its arguments into a Message, with an int in arg1 or strings in a
 * Bundle, and posts it to mHandler. handleMessage then unpacks the Message and calls the matching
 * AVLScanListener method, so the wrapped listener is always called on the handler's thread rather
 * than on a binder thread.
 */
package com.main.apps.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.avl.engine.AVLScanListener;

public class ScanListener extends IScanListener.Stub implements Handler.Callback {
    /**
     * Handler(this) uses the Looper of the thread that constructs this object, so that thread must
     * have a Looper, and it then runs every callback.
     */
    Handler mHandler = new Handler(this);
    /**
     * When this is null, every message is dropped in handleMessage.
     */
    AVLScanListener mAvlScanListener;

    /**
     * These codes are shared by the sending methods below and the switch in handleMessage, so each
     * must stay distinct.
     */
    static final int SCANSTART = 0;
    static final int SCANCOUNT = 1;
    static final int SCANSINGLEING = 2;
    static final int SCANSINGLEEND = 3;
    static final int SCANSTOP = 4;
    static final int SCANFINISHED = 5;
    static final int SCANCRASH = 6;

    public ScanListener(AVLScanListener avlScanListener) {
        mAvlScanListener = avlScanListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mAvlScanListener != null) {
            Bundle bundle;
            switch (msg.what) {
                case SCANSTART:
                    mAvlScanListener.ScanStart();
                    break;
                case SCANCOUNT:
                    int count = msg.arg1;
                    mAvlScanListener.ScanCount(count);
                    break;
                case SCANSINGLEING:
                    // These keys must match the ones written in ScanSingleIng; a missing key reads
                    // as null.
                    bundle = msg.getData();
                    String appname = bundle.getString("appname");
                    String pkgname = bundle.getString("pkgname");
                    String path = bundle.getString("path");
                    mAvlScanListener.ScanSingleIng(appname,pkgname,path);
                    break;
                case SCANSINGLEEND:
                    bundle = msg.getData();
                    // getInt gives 0 when result is absent.
                    int result = bundle.getInt("result");
                    String virusname = bundle.getString("virusname");
                    String _pkgname = bundle.getString("pkgname");
                    String samplename = bundle.getString("samplename");
                    mAvlScanListener.ScanSingleEnd(result,virusname,_pkgname,samplename);
                    break;
                case SCANSTOP:
                    mAvlScanListener.ScanStop();
                    break;
                case SCANFINISHED:
                    mAvlScanListener.ScanFinished();
                    break;
                case SCANCRASH:
                    mAvlScanListener.onCrash();
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void ScanStart() throws RemoteException {
        mHandler.sendEmptyMessage(SCANSTART);
    }

    @Override
    public void ScanCount(int Count) throws RemoteException {
        Message msg = mHandler.obtainMessage();
        // The count travels in arg1, so no Bundle is needed.
        msg.arg1 = Count;
        msg.what = SCANCOUNT;
        mHandler.sendMessage(msg);
    }

    @Override
    public void ScanSingleIng(String Appname, String PkgName, String SamplePath) throws RemoteException {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("appname", Appname);
        bundle.putString("pkgname", PkgName);
        bundle.putString("path", SamplePath);
        msg.setData(bundle);
        msg.what = SCANSINGLEING;
        mHandler.sendMessage(msg);
    }

    /**
     * pkgname uses the same key as in ScanSingleIng; msg.what tells the two messages apart.
     */
    @Override
    public void ScanSingleEnd(int result, String virusName, String pkgname, String Samplename) throws RemoteException {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("result",result);
        bundle.putString("virusname",virusName);
        bundle.putString("pkgname", pkgname);
        bundle.putString("samplename", Samplename);
        msg.setData(bundle);
        msg.what = SCANSINGLEEND;
        mHandler.sendMessage(msg);
    }

    @Override
    public void ScanStop() throws RemoteException {
        mHandler.sendEmptyMessage(SCANSTOP);
    }

    @Override
    public void ScanFinished() throws RemoteException {
        mHandler.sendEmptyMessage(SCANFINISHED);
    }

    @Override
    public void onCrash() throws RemoteException {
        mHandler.sendEmptyMessage(SCANCRASH);
    }
}
