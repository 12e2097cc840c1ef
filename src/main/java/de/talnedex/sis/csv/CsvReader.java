/*
 * Splits delimited text into string arrays one physical line at a time, with ';' and '"' as the
 * default separator and quote. readLine loads a line into the shared line/position state and calls
 * readValue repeatedly until it reports the end of the line.
 */
package de.talnedex.sis.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;

public class CsvReader {
	private BufferedReader reader;
	private char separator, quote;
	private char[] line;
	private int position;
	private boolean endOfLineReached;
	
	public CsvReader(Reader reader) {
		this(reader,';','"');
	}
	
	public CsvReader(Reader reader, char separator, char quote) {
		this.reader = new BufferedReader(reader);
		this.separator = separator;
		this.quote = quote;
	}
	
	/**
	 * Returns true when no line was left to skip, that is at end of input, not when a line was
	 * skipped.
	 */
	public boolean skipLine() throws IOException {
		return reader.readLine() == null;
	}
	
	public String[] readLine() throws IOException {
		String lineAsString = reader.readLine();
		if (lineAsString == null)
			return null;
		
		// An empty line yields an empty array rather than one empty value; null means end of
		// input.
		if (lineAsString.length() == 0)
			return new String[0];
		
		line = lineAsString.toCharArray();
		position = 0;
		endOfLineReached = false;
		List<String> values = new LinkedList<String>();
		while (! endOfLineReached) {
			values.add(readValue());
		}
		return values.toArray(new String[values.size()]);
	}
	
	private String readValue() throws IOException {
		// A null return marks an empty field: "a;;b" gives ["a", null, "b"] and "a;" gives ["a",
		// null].
		if (position == line.length) {
			endOfLineReached = true;
			return null;
		}
		
		if (line[position] == separator) {
			position++;
			return null;
		}
		
		StringBuffer buffer = new StringBuffer(64);
		boolean inQuote = false;
		// Inside quotes the separator is literal, so "x;y";z gives "x;y" and "z". A quote still
		// open at the line end, including a lone quote as the last character, throws IOException,
		// since values cannot span lines.
		if (line[position] == quote) {
			inQuote = true;
			position++;
			if (line.length == position) {
				throw new IOException("Falsches CSV-Format: Unerwartetes Zeilenende.");
			}
		}
		
		while (! endOfLineReached) {
			if (inQuote) {
				if (line[position] == quote) {
					inQuote = false;
					position++;
				}
				else {
					buffer.append(line[position]);
					position++;
				}
			}
			else {
				if (line[position] == separator) {
					position++;
					break;
				}
				else {
					buffer.append(line[position]);
					position++;
				}
			}
			if (position == line.length) {
				endOfLineReached = true;
			}
		}
		if (inQuote) {
			throw new IOException("Falsches CSV-Format: Unerwartetes Zeilenende.");
		}
		return buffer.toString();
	}
}
