package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLParser {
	/**
	 * Returns the parsed document, or null (logged) when the file cannot be read or parsed.
	 */
	public static Document getDocument(String fileName) {
		try {
			// Any exception, including a missing file, ends in null after logging.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(fileName));
		} catch (Exception e) {
			Logger.error("Cannot read " + fileName, e, "XMLParser");
			return null;
		}
	}
}
