package com.ti.dvt.symbolmanager;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISymbolManager {
	/**
	 * Loads the symbols of the executables and returns them, each name with its address.
	 */
	public HashMap<String, Long> getSymbolPackage(String[] fileNames,
			IProgressMonitor monitor);
}
