/*
 * Collects symbol names and addresses from ELF executables with jelf, using one shared instance
 * that caches each file's map under its file name. getSymbolPackage merges the maps of the named
 * files into a new result, so a later file's address wins for a duplicate name. A file that fails
 * to read is logged and skipped, and since nothing is cached for it, it is read again on the next
 * call.
 */
package com.ti.dvt.symbolmanager;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.File;
import java.util.HashMap;

import net.fornwall.jelf.ElfFile;
import net.fornwall.jelf.ElfSymbol;
import net.fornwall.jelf.ElfSymbolTableSection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads the symbol tables of ELF executables, keeping each file's symbols once read.
 */
public class SymbolManager implements ISymbolManager {
	private static SymbolManager manager = new SymbolManager();

	private HashMap<String, HashMap<String, Long>> loaded = new HashMap<String, HashMap<String, Long>>();

	public static ISymbolManager get() {
		return manager;
	}

	public HashMap<String, Long> getSymbolPackage(String[] fileNames,
			IProgressMonitor monitor) {
		HashMap<String, Long> result = new HashMap<String, Long>();
		for (int i = 0; i < fileNames.length; i++) {
			HashMap<String, Long> symbols = loaded.get(fileNames[i]);
			if (symbols == null) {
				symbols = readSymbols(fileNames[i]);
				if (symbols == null)
					continue;
				// Only successful reads are cached. An empty map from a file without a symbol
				// table is cached too, so that file is not reopened.
				loaded.put(fileNames[i], symbols);
			}
			result.putAll(symbols);
		}
		return result;
	}

	private HashMap<String, Long> readSymbols(String fileName) {
		try {
			ElfFile elf = ElfFile.from(new File(fileName));
			// The static symbol table is used when present, and the dynamic one only as a
			// fallback.
			ElfSymbolTableSection table = elf.getSymbolTableSection();
			if (table == null)
				table = elf.getDynamicSymbolTableSection();
			HashMap<String, Long> symbols = new HashMap<String, Long>();
			if (table == null)
				return symbols;
			for (ElfSymbol symbol : table.symbols) {
				String name = symbol.getName();
				// Unnamed symbols are skipped. A name that occurs twice in one table keeps the
				// address read last.
				if (name != null && name.length() > 0)
					symbols.put(name, symbol.st_value);
			}
			return symbols;
		} catch (Exception e) {
			Logger.error("Cannot read the symbols of " + fileName, e, "SymbolManager");
			return null;
		}
	}
}
