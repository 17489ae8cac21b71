package com.ti.dvt.datamodel.ui.preferences;

import com.ti.dvt.util.install.Install;

public class PreferenceInitializer {
	/**
	 * The default folder searched for control panels.
	 */
	public static String getSolutionPath() {
		// getUserTempDirectory ends in a separator, so the name is appended directly.
		return Install.getUserTempDirectory() + "solutions";
	}
}
