/*
 * Reads four lines through one CsvReader: a quoted field keeps its semicolon, empty fields come
 * back as null, a blank line as an empty array, and an unclosed quote throws IOException, after
 * which readLine returns null.
 */
package de.talnedex.sis.csv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class CsvReaderTest {

	@Test
	void readsQuotedAndEmptyFieldsAndRefusesAnUnclosedQuote() throws IOException {
		CsvReader reader = new CsvReader(new StringReader(
			"a;\"b;c\";;d\n"
			+ "\n"
			+ "x;\n"
			+ "\"open;y\n"));
		assertArrayEquals(new String[] {"a", "b;c", null, "d"}, reader.readLine());
		assertArrayEquals(new String[0], reader.readLine());
		assertArrayEquals(new String[] {"x", null}, reader.readLine());
		assertThrows(IOException.class, reader::readLine);
		assertNull(reader.readLine());
	}
}
