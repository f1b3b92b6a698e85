/*
 * Stand-in for the AVL antivirus engine SDK's install-scan callback (com.avl.engine.AVLScanResultCallback),
 * answered by the view AVLEngine.getInstallScanView builds.
 */
package com.avl.engine;

public interface AVLScanResultCallback {
	/** The user chose uninstall; return false to have the engine ask the system to uninstall. */
	boolean doUninstall(String pkgName, String filePath, String virusName);

	void doIgnore();

	void ScanResult(int isVirus, int isRisk);
}
