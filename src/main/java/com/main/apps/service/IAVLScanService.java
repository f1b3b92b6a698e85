package com.main.apps.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of AVLScanService. The service runs in the app's process, so asInterface returns the
 * service's own Stub (no Proxy is needed).
 */
public interface IAVLScanService extends IInterface {
	public static abstract class Stub extends Binder implements IAVLScanService {
		private static final String DESCRIPTOR = "com.main.apps.service.IAVLScanService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAVLScanService asInterface(IBinder obj) {
			return obj == null ? null : (IAVLScanService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void stopScan(boolean bShowResult) throws RemoteException;

	public void setScanListener(IScanListener iScanListener) throws RemoteException;

	public int sdScan(List<String> sdList) throws RemoteException;

	public int fsatScan() throws RemoteException;

	public int deepScan() throws RemoteException;
}
