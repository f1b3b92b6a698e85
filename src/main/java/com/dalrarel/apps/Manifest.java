/*
 * Declares the string constant naming one custom permission of the com.dalrarel.apps package.
 */
package com.dalrarel.apps;

public final class Manifest {
    public static final class permission {
    	
    	public static final String ANTI_VIRUS = "com.dalrarel.apps.permission.ANTI_VIRUS";
    	
    }
	
}
