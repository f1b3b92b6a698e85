package com.main.apps.util;

/**
 * Installed and downloaded packages.
 */
public class PackageUtil {
}
