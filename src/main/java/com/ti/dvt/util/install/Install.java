package com.ti.dvt.util.install;

import java.io.File;

/**
 * The folders of the installation.
 */
public class Install {
	/**
	 * The user's temporary folder for this program, ending in a separator.
	 */
	public static String getUserTempDirectory() {
		// Read on each call, so a changed java.io.tmpdir takes effect: /tmp gives "/tmp/dvt/".
		return new File(System.getProperty("java.io.tmpdir"), "dvt").getPath()
				+ File.separator;
	}

	/**
	 * The installation folder (the working directory), ending in a separator.
	 */
	public static String getDVTDirectory() {
		// The working directory, made absolute.
		return new File(System.getProperty("user.dir")).getAbsolutePath()
				+ File.separator;
	}
}
