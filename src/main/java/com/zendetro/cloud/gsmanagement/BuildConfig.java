package com.zendetro.cloud.gsmanagement;

/**
 * Build flags of the hybrid app (the Android build tools would generate this class).
 */
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.zendetro.cloud.gsmanagement";
}
