/*
 * Stand-in for the AVL antivirus engine SDK's update-check result (com.avl.engine.AVLCheckUpdate):
 * what the update server answered about the engine and the virus library (1 = an update is available;
 * sizes in bytes).
 */
package com.avl.engine;

public class AVLCheckUpdate {
	public int engine_update;
	public String engine_version;
	public long engine_size;
	public int virusLib_update;
	public String virusLib_version;
	public long virusLib_size;
}
