/*
 * Stand-in for the AVL antivirus engine SDK's scan listener (com.avl.engine.AVLScanListener).
 * AVLEngine calls it from its worker thread: ScanStart, ScanCount, (ScanSingleIng, ScanSingleEnd)*,
 * then ScanFinished, ScanStop or onCrash.
 */
package com.avl.engine;

public interface AVLScanListener {
	void ScanStart();

	void ScanCount(int count);

	/** appName is empty for a file; then pkgName and path are the file's path. */
	void ScanSingleIng(String appName, String pkgName, String path);

	/** result 0 is clean, any other value a risk with its virusName; sampleName is the sample's title. */
	void ScanSingleEnd(int result, String virusName, String pkgName, String sampleName);

	void ScanStop();

	void ScanFinished();

	void onCrash();
}
