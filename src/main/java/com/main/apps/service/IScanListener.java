package com.main.apps.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of the engine's AVLScanListener, through which AVLScanService reports to its client. The
 * service runs in the app's process, so the Stub is handed over as it is (no Proxy is needed).
 */
public interface IScanListener extends IInterface {
	public static abstract class Stub extends Binder implements IScanListener {
		private static final String DESCRIPTOR = "com.main.apps.service.IScanListener";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IScanListener asInterface(IBinder obj) {
			return obj == null ? null : (IScanListener) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void ScanStart() throws RemoteException;

	public void ScanCount(int Count) throws RemoteException;

	public void ScanSingleIng(String Appname, String PkgName, String SamplePath) throws RemoteException;

	public void ScanSingleEnd(int result, String virusName, String pkgname, String Samplename) throws RemoteException;

	public void ScanStop() throws RemoteException;

	public void ScanFinished() throws RemoteException;

	public void onCrash() throws RemoteException;
}
