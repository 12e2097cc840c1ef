/*
 * Shared importer settings: a 1-based start line (default 1) and an optional charset name, where
 * null or empty means the platform default; subclasses implement importData.
 */
package de.talnedex.sis.csv.filter;

import java.io.IOException;
import java.io.InputStream;

public abstract class FilterImporter {
	private int lineNumberFrom = 1;
	private String encoding = null;
	
	public void setLineNumberFrom(int lineNumberFrom) {
		this.lineNumberFrom = lineNumberFrom;
	}
	
	public int getLineNumberFrom() {
		return lineNumberFrom;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public abstract void importData(
		Filter filter,
		InputStream in,
		DataContainer valueContainer)
		throws IOException;
}
