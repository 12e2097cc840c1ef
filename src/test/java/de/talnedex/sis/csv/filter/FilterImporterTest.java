/*
 * Runs one filter, a header record plus a record set whose kinds are told apart by their first
 * field, through both the CSV importer and the fixed-width importer, and expects the same flat map
 * from each. The importers write every value into the DataContainer under a dotted, indexed name
 * and store the record count under the set name plus "#". A third test checks how FilterPath names
 * a field from its field set down.
 */
package de.talnedex.sis.csv.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class FilterImporterTest {

	/** The container a caller hands in: names with "." and "[i]", counts under "name#". */
	static class MapContainer extends HashMap<String, String> implements DataContainer {
		public String getNameSeparator() { return "."; }
		public String getIndicesPrefix() { return "["; }
		public String getIndicesSuffix() { return "]"; }
		public String getNumberOfKeyword() { return "#"; }
		/**
		 * Values land in the map itself, so a whole import can be compared with one equals.
		 */
		public void setValue(String name, String value) { put(name, value); }
	}

	private static FilterField field(String name, int position, Integer length, String defaultValue) {
		return new FilterField(name, name, position, length, defaultValue);
	}

	/**
	 * A header record (date, src with a default) and the record set "rec" with two kinds told
	 * apart by their first field: A (val and two (p, q) pairs, q defaulting to "none") and B (name).
	 * pos holds the positions and lengths of the CSV or fixed-width layout.
	 */
	private static Filter filter(int[][] pos) {
		List<Object> header = Arrays.asList(field("date", pos[0][0], pos[0][1], null),
			field("src", pos[1][0], pos[1][1], "dflt"));
		FilterFieldSet set = new FilterFieldSet("Satz", "rec");
		new FilterFieldSetInstance(set, "A", Arrays.asList(field("kind", 1, 1, "A"),
			field("val", pos[2][0], pos[2][1], null),
			new FilterFieldGroup("Paar", "pair", 2, 2, Arrays.asList(field("p", pos[3][0], pos[3][1], null),
				field("q", pos[4][0], pos[4][1], "none")))));
		new FilterFieldSetInstance(set, "B", Arrays.asList(field("kind", 1, 1, "B"),
			field("name", pos[5][0], pos[5][1], null)));
		return new Filter(1, header, Arrays.asList(set));
	}

	private static MapContainer importData(FilterImporter importer, Filter filter, String text) throws IOException {
		MapContainer data = new MapContainer();
		importer.setLineNumberFrom(2);
		importer.setEncoding("UTF-8");
		importer.importData(filter, new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), data);
		return data;
	}

	private static void assertImported(MapContainer data) {
		MapContainer expected = new MapContainer();
		expected.put("date", "2024");
		expected.put("src", "dflt");
		expected.put("rec#", "2");
		expected.put("rec[0].kind", "A");
		expected.put("rec[0].val", "x1");
		expected.put("rec[0].pair[0].p", "p1");
		expected.put("rec[0].pair[0].q", "none");
		expected.put("rec[0].pair[1].p", "p2");
		expected.put("rec[0].pair[1].q", "q2");
		expected.put("rec[1].kind", "B");
		expected.put("rec[1].name", "y1");
		assertEquals(expected, data);
	}

	@Test
	void csvImportFillsHeaderRecordsGroupsAndDefaults() throws IOException {
		// In CSV the position is a field number that counts the kind as 1. In A;x1;p1;;p2;q2, val
		// is field 2, the first pair is fields 3 and 4, and the second pair is fields 5 and 6. The
		// empty field 4 falls back to q's default none, and src at field 3 is missing from H;2024,
		// so it takes dflt.
		Filter filter = filter(new int[][] {{2, 0}, {3, 0}, {2, 0}, {3, 0}, {4, 0}, {2, 0}});
		// The line of kind C matches neither instance and is left out, so rec# is 2.
		assertImported(importData(new CsvFilterImporter(), filter,
			"skipped;line\nH;2024\nA;x1;p1;;p2;q2\nC;unknown kind\nB;y1\n"));
	}

	@Test
	void fixedWidthImportFillsHeaderRecordsGroupsAndDefaults() throws IOException {
		// Fixed width reads 1-based character positions with lengths. In Ax1 p1  p2q2, val is
		// chars 2-4 ("x1 " with its trailing blank dropped), p is chars 5-6 and q is chars 7-8,
		// which are blank and so give none. The second pair sits 4 characters further on, at 9-10
		// and 11-12. src at 6 lies past the end of H2024 and takes its default.
		Filter filter = filter(new int[][] {{2, 4}, {6, 3}, {2, 3}, {5, 2}, {7, 2}, {2, 2}});
		assertImported(importData(new AsciiFilterImporter(), filter,
			"skipped line\nH2024\nAx1 p1  p2q2\nCunknown kind\nBy1\n"));
	}

	@Test
	void filterPathNamesTheElementsFromTheFieldSetDown() {
		Filter filter = filter(new int[][] {{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}});
		FilterFieldSet set = (FilterFieldSet)filter.getFieldSets().get(0);
		FilterFieldSetInstance a = (FilterFieldSetInstance)set.getInstances().get(0);
		FilterFieldGroup group = (FilterFieldGroup)a.getFields().get(2);
		FilterPath path = new FilterPath(new FilterPath(new FilterPath(a), group), group.getFields().get(0));
		// The path uses the first names given to FilterFieldSet and FilterFieldGroup, with the
		// instance kind in parentheses, so Satz and Paar appear rather than rec and pair.
		assertEquals("Satz(A).Paar.p", path.toString());
		assertEquals("Satz(A).Paar", path.getParent().toString());
	}
}
