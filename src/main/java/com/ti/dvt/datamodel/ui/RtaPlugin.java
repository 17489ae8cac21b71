package com.ti.dvt.datamodel.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in instance, made by the workbench when it loads the plug-in.
 */
public class RtaPlugin extends AbstractUIPlugin {
	private static RtaPlugin plugin;

	public RtaPlugin() {
		// The last instance made wins; getDefault stays null until one is made.
		plugin = this;
	}

	/**
	 * Returns null outside the workbench.
	 */
	public static RtaPlugin getDefault() {
		return plugin;
	}
}
